/*
 * Holds one hash-signing record and its nested child records; toString shows the fields but only
 * the number of children.
 */
package zalratia.desktop

class SignHash {
    String id
    String hash
    String signed
    String token
    String version
    List<SignHash> children = []

    @Override
    String toString() {
        String result = ''
        result += "[id: $id] "
        result += "[hash: $hash] "
        result += "[signed: $signed] "
        result += "[token: $token] "
        result += "[version: $version] "
        result += "[[Children: ${children.size()}]]"
        return result
    }

    /**
     * Joins each given record's summary with no separator; an empty list gives an empty string.
     */
    String toString(List<SignHash> children) {
        String result = ''
        children.each {
            result += it.toString()
        }
        return result
    }
}
