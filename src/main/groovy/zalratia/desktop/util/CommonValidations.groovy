/*
 * Validation of Spanish tax identifiers.
 */
package zalratia.desktop.util

class CommonValidations {

    private static final String CONTROL_LETTERS = 'JABCDEFGHI'

    /**
     * A CIF is an organisation letter, seven digits and a control character: a digit for A, B, E
     * and H, a letter for K, P, Q, S, N and W, either for the other organisation letters.
     */
    static boolean isValidCif(String cif) {
        if (cif == null) return false
        String value = cif.trim().toUpperCase()
        if (!(value ==~ /[ABCDEFGHJKLMNPQRSUVW][0-9]{7}[0-9A-J]/)) return false
        int sum = 0
        (1..7).each { int position ->
            int digit = value[position] as int
            if (position % 2 == 0) {
                sum += digit
            } else {
                int doubled = digit * 2
                sum += doubled.intdiv(10) + doubled % 10
            }
        }
        int control = (10 - sum % 10) % 10
        String given = value[8]
        String letter = CONTROL_LETTERS[control]
        String type = value[0]
        if (type in ['A', 'B', 'E', 'H']) return given == "$control"
        if (type in ['K', 'P', 'Q', 'S', 'N', 'W']) return given == letter
        return given == "$control" || given == letter
    }
}
