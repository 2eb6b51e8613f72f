/*
 * Pulls holder details (tax id, display name, email, agent name, agent job and issuer
 * organisation) out of one X509 certificate by searching the text of its subject and issuer DNs
 * and its subject alternative names. The constructor parses the directory-name alternative names
 * once into the alternativeNames map. After that, each getter either reads that map or scans the
 * subject DN string. Subjects carrying the O=FNMT or OU=FNMT-RCM markers take their values from
 * the map, keyed by the OID_ constants, while other subjects are parsed from attributes such as
 * SERIALNUMBER=, CN=, GIVENNAME= and SURNAME=. The agent getters first require getNif to pass
 * CommonValidations.isValidCif, and most getters log and return an empty string when parsing
 * throws.
 */
package zalratia.desktop.service.certs

import zalratia.desktop.util.CommonValidations

import groovy.util.logging.Slf4j

import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate

import javax.security.auth.x500.X500Principal

import org.apache.commons.lang3.StringUtils

@Slf4j
class CertificateInfoExtractor {

    /**
     * The certificate being read. It is a writable property, but alternativeNames is built only
     * from the value given to the constructor, so assigning a new certificate later leaves the map
     * describing the old one.
     */
    X509Certificate cert

    private static final String EMAIL = "EMAIL="
    private static final String EMAIL_ADDRESS = "EMAILADDRESS="
    private static final String OU_FNMT_RCM = "OU=FNMT-RCM"
    private static final String O_FNMT = "O=FNMT"
    private static final String O_FNMT_APE = "O=FNMT-RCM"
    private static final String SERIALNUMBER = "SERIALNUMBER="
    private static final String NOMBRE = "NOMBRE "
    private static final String NIF = "- NIF "
    private static final String CIF = "- CIF "
    private static final String AUTENTICACION = "(AUTENTICACI\u00d3N)"
    private static final String FIRMA = "(FIRMA)"
    private static final String CN = "CN="
    private static final String O = "O="
    private static final String COMILLAS = "\""
    private static final String CN_COMILLAS = "CN=\""

    private static final String OID_NAME = "OID.1.3.6.1.4.1.5734.1.1"
    private static final String OID_FIRST_SURNAME = "OID.1.3.6.1.4.1.5734.1.2"
    private static final String OID_SECOND_SURNAME = "OID.1.3.6.1.4.1.5734.1.3"
    private static final String OID_NIF = "OID.1.3.6.1.4.1.5734.1.4"
    private static final String OID_CORPORATE_NAME = "OID.1.3.6.1.4.1.5734.1.6"
    private static final String OID_APE_CIF = "OID.1.3.6.1.4.1.5734.1.15"
    private static final String OID_APE_CARGO = "OID.1.3.6.1.4.1.5734.1.38"
    private static final String OID_APE_ENTIDAD = "OID.1.3.6.1.4.1.5734.1.39"
    private static final String OID_APE_SITUACION = "OID.1.3.6.1.4.1.5734.1.40"
    private static final String OID_APE_UNIDAD_ORGANIZATIVA = "OID.1.3.6.1.4.1.5734.1.45"
    private static final String OID_CIF = "OID.1.3.6.1.4.1.5734.1.7"

    /**
     * Maps attribute names to values from the first directory-name alternative name that holds
     * OID_NIF. Keys are in RFC 1779 form, such as OID.1.3.6.1.4.1.5734.1.4, and values have their
     * double quotes removed. The map stays empty when no such entry exists or parsing fails.
     */
    Map<String, String> alternativeNames = new HashMap<>()

    /**
     * fillAlternativeNames must run here because every FNMT branch reads the map and none of them
     * fills it on demand.
     */
    CertificateInfoExtractor(X509Certificate cert) {
        this.cert = cert
        this.fillAlternativeNames()
    }

    /**
     * Looks for the markers in the subject DN, not the issuer DN. Because O=FNMT is a prefix of
     * O=FNMT-RCM, the single indexOf covers both organisation forms.
     */
    private boolean isCertIssuedByFNMT() {
        boolean result = false

        String subject = getCert().subjectDN.getName()
        if (subject.indexOf(O_FNMT) != -1 || subject.indexOf(OU_FNMT_RCM) != -1) {
            result = true
        }

        return result
    }

    /**
     * This is a narrower test than isCertIssuedByFNMT, since only OU=FNMT-RCM in the subject
     * counts. A subject with O=FNMT but without that OU is FNMT yet not Ape, and the getApe
     * getters return an empty string for it.
     */
    public boolean isCertIssuedByApeFNMT() {
        boolean result = false

        String subject = getCert().subjectDN.getName()
        if (subject.indexOf(OU_FNMT_RCM) != -1) {
            result = true
        }

        return result
    }

    private void fillAlternativeNames() {
        try {
            Collection c = getCert().subjectAlternativeNames
            if (c != null) {
                Iterator i = c.iterator()
                while (i.hasNext()) {
                    List l = (List) i.next()
                    // Each entry is a two-item list holding the general-name type code and its
                    // value. For type 4 the JDK gives the value as a String distinguished name.
                    int tipo = (Integer) l.get(0)
                    if (tipo == 4) { //Tipo 4 -> "Directory Name" según la RFC5280
                        String cadena = (String) l.get(1)
                        // Rebuilding the principal and printing it in RFC 1779 form makes the JDK
                        // write unrecognised attribute types with the OID. prefix, which is the
                        // form the OID_ constant keys match.
                        X500Principal x500 = new X500Principal(cadena)
                        String datos = x500.getName(X500Principal.RFC1779)
                        // Only a directory name carrying the NIF attribute is taken. The break
                        // after tokenising means the first such entry wins and later ones are
                        // ignored.
                        if (datos.indexOf(OID_NIF) != -1) {
                            // Splits on every comma, then on the first = of each token. A token
                            // without = is skipped, and a repeated key keeps its last value.
                            StringTokenizer st = new StringTokenizer(datos, ",")
                            while (st.hasMoreTokens()) {
                                String token = st.nextToken()
                                if (token != null && token.indexOf("=") != -1) {
                                    String key = token.substring(0, token.indexOf("="))
                                    String value = token.substring(token.indexOf("=") + 1)
                                    alternativeNames.put(key.trim(), value.trim().replaceAll("\"", ""))
                                }
                            }
                            break
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The failure is only logged, so the map keeps whatever pairs were added before it,
            // and the FNMT getters then return null or empty values.
            log.error("There is an error filling alternative names: " + e.message, e)
        }
    }

    /**
     * Returns the value after SERIALNUMBER=, matched case-insensitively, up to the next comma; for
     * example "SERIALNUMBER=ABC123, C=ES" gives ABC123. Without SERIALNUMBER, FNMT subjects give
     * OID_CIF from the map, or else OID_NIF, which is null if the map lacks it. Non-FNMT subjects
     * give an empty string.
     */
    String getNif() {
        try {
            String subject = getCert().subjectDN.getName()
            if (subject.toUpperCase().indexOf(SERIALNUMBER) != -1) {
                String result = subject.substring(subject.toUpperCase().indexOf(SERIALNUMBER) + SERIALNUMBER.length())
                // When SERIALNUMBER is the last attribute there is no comma, so indexOf yields -1,
                // substring throws, and the catch turns the result into an empty string.
                return result.substring(0, result.indexOf(","))
            }
            if (isCertIssuedByFNMT()) {
                if (getAlternativeNames().get(OID_CIF) != null) {
                    return getAlternativeNames().get(OID_CIF)
                } else {
                    return getAlternativeNames().get(OID_NIF)
                }
            }
        } catch (Exception e) {
            log.error("There is an error getting the nif: " + e.message, e)
        }

        return ""
    }

    /**
     * Each getApe getter reads one OID_APE_ key from the map for Ape subjects and returns null
     * when that key is absent. Any other certificate yields an empty string.
     */
    String getApeCargo() {
        try {
            if (isCertIssuedByApeFNMT()) {
                return getAlternativeNames().get(OID_APE_CARGO)
            }
        } catch (Exception e) {
            log.error("There is an error getting apeCargo: " + e.message, e)
        }
        return ""
    }

    String getApeCif() {
        try {
            if (isCertIssuedByApeFNMT()) {
                return getAlternativeNames().get(OID_APE_CIF)
            }
        } catch (Exception e) {
            log.error("There is an error getting ApeCif: " + e.message, e)
        }
        return ""
    }

    String getApeEntidad() {
        try {
            if (isCertIssuedByApeFNMT()) {
                return getAlternativeNames().get(OID_APE_ENTIDAD)
            }
        } catch (Exception e) {
            log.error("There is an error getting ApeEntidad: " + e.message, e)
        }
        return ""
    }

    String getApeSituacion() {
        try {
            if (isCertIssuedByApeFNMT()) {
                return getAlternativeNames().get(OID_APE_SITUACION)
            }
        } catch (Exception e) {
            log.error("There is an error getting ApeSituacion: " + e.message, e)
        }
        return ""
    }

    String getApeUnidadOrganizativa() {
        try {
            if (isCertIssuedByApeFNMT()) {
                return getAlternativeNames().get(OID_APE_UNIDAD_ORGANIZATIVA)
            }
        } catch (Exception e) {
            log.error("There is an error getting ApeUnidadOrganizativa: " + e.message, e)
        }
        return ""
    }

    /**
     * FNMT subjects give the corporate name from the map if present, or else the name and both
     * surnames joined by single spaces. Missing parts become empty, so a name alone gives "NOMBRE"
     * followed by two spaces. Other subjects take the CN value and then rewrite it according to
     * the markers checked below.
     */
    String getCertName() {
        try {
            if (isCertIssuedByFNMT()) {
                if (getAlternativeNames().get(OID_CORPORATE_NAME) != null) {
                    return getAlternativeNames().get(OID_CORPORATE_NAME)
                } else {
                    return [StringUtils.defaultString(getAlternativeNames().get(OID_NAME)), StringUtils.defaultString(getAlternativeNames().get(OID_FIRST_SURNAME)), StringUtils.defaultString(getAlternativeNames().get(OID_SECOND_SURNAME))].join(" ")
                }
            } else if (getCert() != null && getCert().getSubjectDN() != null) {
                String subject = getCert().subjectDN.getName()
                String result = ""

                // A quoted CN is cut between CN=" and the next quote, so commas inside the quotes
                // survive. An unquoted CN runs from CN= to the next comma or to the end.
                if (subject.indexOf(CN_COMILLAS) != -1) {
                    subject = subject.substring(subject.indexOf(CN_COMILLAS) + CN_COMILLAS.length())
                    subject = subject.substring(0, subject.indexOf(COMILLAS))
                    result = subject
                } else if (subject.indexOf(CN) != -1) {
                    subject = subject.substring(subject.indexOf(CN) + CN.length())
                    if (subject.indexOf(',') != -1) {
                        subject = subject.substring(0, subject.indexOf(","))
                    }
                    result = subject
                }

                // For example, "APELLIDOS, NOMBRE (FIRMA)" loses the marker, is split at the first
                // comma and becomes "NOMBRE APELLIDOS (FIRMA)". Without a comma, only the marker
                // is removed.
                if (result.indexOf(FIRMA) != -1) {
                    result = result.replace(FIRMA, "")
                    if (result.contains(',')) {
                        def nombre = result.substring(result.indexOf(',') + 1).trim()
                        def apellidos = result.substring(0, result.indexOf(','))
                        result = nombre + ' ' + apellidos + ' ' + FIRMA
                    }
                }
                // Does the same reordering as for FIRMA, but the marker is not put back, so
                // "APELLIDOS, NOMBRE (AUTENTICACIÓN)" becomes "NOMBRE APELLIDOS".
                if (result.indexOf(AUTENTICACION) != -1) {
                    result = result.replace(AUTENTICACION, "")
                    if (result.contains(',')) {
                        def nombre = result.substring(result.indexOf(',') + 1).trim()
                        def apellidos = result.substring(0, result.indexOf(','))
                        result = nombre + ' ' + apellidos
                    }
                }
                // A CN holding "- NIF " is replaced by GIVENNAME and SURNAME read from the full
                // subject. Each must be there and followed by a comma; otherwise the method
                // returns an empty string.
                if (result.indexOf(NIF) != -1) {
                    int posName = getCert().getSubjectDN().getName().indexOf("GIVENNAME=")
                    if (posName == -1) return ""
                    def name = getCert().getSubjectDN().getName().substring(posName + "GIVENNAME=".length())
                    name = name.substring(0, name.indexOf(","))
                    int posSurName = getCert().getSubjectDN().getName().indexOf("SURNAME=")
                    if (posSurName == -1) return ""
                    def surname = getCert().getSubjectDN().getName().substring(posSurName + "SURNAME=".length())
                    surname = surname.substring(0, surname.indexOf(","))
                    result = name + " " + surname
                }

                // For a CN such as "NOMBRE ACME SL - CIF X1", the text before "- CIF " is kept and
                // a leading "NOMBRE " is dropped, giving ACME SL.
                if (result.indexOf(CIF) != -1) {
                    result = result.substring(0, result.indexOf(CIF))
                    if (result.indexOf(NOMBRE) == 0) {
                        result = result.substring((result.indexOf(NOMBRE) + NOMBRE.length())).trim()
                    }
                }
                // Falls back to the O= value only when no CN text came out.
                // It searches subject, which a CN branch may already have shortened; for a subject
                // without CN, it is the full DN.
                if (StringUtils.isEmpty(result)) {
                    if (subject.indexOf(O) != -1) {
                        subject = subject.substring(subject.indexOf(O) + O.length())
                        if (subject.indexOf(',') != -1) {
                            subject = subject.substring(0, subject.indexOf(","))
                        }
                        result = subject
                    }
                }
                return result
            }
        }
        catch (Exception e) {
            log.error("There is an error getting the certificates: " + e.message, e)
        }
        return ""
    }

    /**
     * The answer depends entirely on CommonValidations.isValidCif applied to the result of getNif,
     * which may be empty or null.
     */
    boolean isCompanyCert() {
        return CommonValidations.isValidCif(getNif())
    }

    /**
     * Prefers the first type 1 alternative name (rfc822Name in RFC 5280). Only after that does it
     * scan the subject for EMAIL= or EMAILADDRESS=, case-insensitively, up to the next comma.
     */
    String getEmail() {
        try {
            if (getCert().getSubjectAlternativeNames() != null) {
                // This local iterator shadows the alternativeNames field, because this method
                // reads the certificate directly rather than the map.
                Iterator alternativeNames = getCert().getSubjectAlternativeNames().iterator()

                // Check each alternative name
                while (alternativeNames.hasNext())
                {
                    List item = (List) alternativeNames.next()
                    Integer type = (Integer) item.get(0)
                    if (new Integer(1).equals(type)) {
                        return item.get(1)
                    }

                }
            }

            String subject = getCert().subjectDN.getName()
            if (subject.toUpperCase().indexOf(EMAIL) != -1) {
                String result = subject.substring(subject.toUpperCase().indexOf(EMAIL) + EMAIL.length())
                return result.substring(0, result.indexOf(","))
            }

            if (subject.toUpperCase().indexOf(EMAIL_ADDRESS) != -1) {
                String result = subject.substring(subject.toUpperCase().indexOf(EMAIL_ADDRESS) + EMAIL_ADDRESS.length())
                return result.substring(0, result.indexOf(","))
            }
        } catch (CertificateParsingException e) {
            log.error("There is an error getting the email: " + e.message, e)
        }
        return ""
    }

    /**
     * Like getAgentNif and getAgentJob, this answers only when getNif passes isValidCif; otherwise
     * it logs and returns an empty string.
     */
    String getAgentName() {

        def nif = getNif()
        if (!CommonValidations.isValidCif(nif)) {
            log.info("The cif/dni is not valid")
            return ""
        }

        try {
            // FNMT subjects get the name and both surnames from the map joined by spaces, as in
            // getCertName, but never the corporate name.
            if (isCertIssuedByFNMT()) {
                return [StringUtils.defaultString(getAlternativeNames().get(OID_NAME)), StringUtils.defaultString(getAlternativeNames().get(OID_FIRST_SURNAME)), StringUtils.defaultString(getAlternativeNames().get(OID_SECOND_SURNAME))].join(" ")
            } else if (getCert() != null && getCert().getSubjectDN() != null) {
                // Other subjects need GIVENNAME= and SURNAME= in the subject, each followed by a
                // comma. A missing attribute or comma makes the result an empty string.
                int posName = getCert().getSubjectDN().getName().indexOf("GIVENNAME=")
                if (posName == -1) return ""
                def name = getCert().getSubjectDN().getName().substring(posName + "GIVENNAME=".length())
                name = name.substring(0, name.indexOf(","))
                int posSurName = getCert().getSubjectDN().getName().indexOf("SURNAME=")
                if (posSurName == -1) return ""
                def surname = getCert().getSubjectDN().getName().substring(posSurName + "SURNAME=".length())
                surname = surname.substring(0, surname.indexOf(","))
                return name + " " + surname
            }
        }
        catch (Exception e) {
            log.error("There is an error getting agentName: " + e.message, e)
        }
        return ""
    }

    /**
     * FNMT subjects return OID_NIF from the map, with null turned into an empty string. Other
     * subjects return the text after the OID.1.3.6.1.4.1.18838.1.1= attribute, up to the next
     * comma, or an empty string without that attribute.
     */
    String getAgentNif() {
        def nif = getNif()
        if (!CommonValidations.isValidCif(nif)) {
            log.info("The cif/dni is not valid")
            return ""
        }

        try {
            if (isCertIssuedByFNMT()) {
                return StringUtils.defaultString(getAlternativeNames().get(OID_NIF))
            } else if (getCert() != null && getCert().getSubjectDN() != null) {
                int posName = getCert().getSubjectDN().getName().indexOf("OID.1.3.6.1.4.1.18838.1.1=")
                if (posName == -1) return ""
                def name = getCert().getSubjectDN().getName().substring(posName + "OID.1.3.6.1.4.1.18838.1.1=".length())
                name = name.substring(0, name.indexOf(","))
                return name
            }
        }
        catch (Exception e) {
            log.error("There is an error getting the agentNif: " + e.message, e)
        }
        return ""
    }

    /**
     * FNMT subjects always give an empty string. For other subjects, the value runs from the first
     * T= in the subject to the next comma.
     */
    String getAgentJob() {
        def nif = getNif()
        if (!CommonValidations.isValidCif(nif)) {
            log.info("The cif/dni is not valid")
            return ""
        }

        try {
            if (isCertIssuedByFNMT()) {
                return ""
            } else if (getCert() != null && getCert().getSubjectDN() != null) {
                int posName = getCert().getSubjectDN().getName().indexOf("T=")
                def name = getCert().getSubjectDN().getName().substring(posName + "T=".length())
                name = name.substring(0, name.indexOf(","))
                return name
            }
        }
        catch (Exception e) {
            log.error("There is an error getting agentJob: " + e.message, e)
        }

        return ""
    }

    /**
     * For example, a name of ACME SL and an issuer O value of CA X gives "ACME SL (CA X)". Either
     * part may be empty.
     */
    String getCertNameForDialog() {
        return getCertName() + " (" + getIssuerName() + ")"
    }

    /**
     * Splits the issuer DN on commas and returns the first O= value, cut just before any "NIF:"
     * text, keeping the space before it. An issuer without O=, or a failure, gives an empty
     * string.
     */
    protected String getIssuerName() {
        String result = ""
        try {
            String[] tokens = cert.getIssuerDN().getName().split(",")
            for (String token in tokens) {
                if (token.trim().startsWith("O=")) {
                    String issuer = token.trim().substring("O=".length())
                    if (issuer.indexOf("NIF:") != -1) {
                        issuer = issuer.substring(0, issuer.indexOf("NIF:"))
                    }
                    return issuer
                }
            }
        } catch (Exception e) {
            log.error("There is an error getting IssuerName: " + e.message, e)
        }

        return result
    }
}
