/*
 * Models one certificate from a keystore as plain fields read from an X509Certificate. Both
 * data-taking constructors pass through setData, which stores the raw certificate and fills
 * serial, NIF, subject name, issuer organisation, validity dates, alias and display key. The
 * keystore alias may carry a NIF prefix and a hex-encoded label after "::", which
 * getCertificateNif and getDecodedAlias split apart. The field writes use this.@ so they go
 * straight to the fields.
 */
package zalratia.desktop.service.certs

import groovy.util.logging.Slf4j

import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.cert.X509Certificate

import org.apache.commons.lang3.StringUtils

/**
 * Abstraction of a certificate instance in the store.
 *
*/
@Slf4j
class Certificate {
    /**
     * Splits an alias of the form "<nif>::<hex text>", for example "b12345678::4869".
     */
    public static final String ALIAS_SEPARATOR="::"
    /**
     * Holds the serial number assigned by the CA
     */
    BigInteger serialNumber
    /**
     * CIF/NIF number of the certificate owner
     */
    String nif
    /**
     * Name appearing in the certificate
     */
    String name
    /**
     * CA that issued and signs the certificate
     */
    String ca
    /**
     * Not-Before attribute specifying initial period of validity
     */
    Date nonBefore
    /**
     * Not-After attribute specifying final period of validity
     */
    Date nonAfter
    /**
     * Whether the certificate is meant for automatic signing
     */
    boolean forAutoSigning
    /**
     * Keystore alias
     */
    String ksAlias
    /**
     * Key used while displaying the data
     */
    String displayKey
    /**
     * Holds the original certificate
     */
    X509Certificate certificate
    /**
     * Store the certificate was obtained from
     */
    CertificateStore ks

    Certificate() {}

    /**
     * Builds a Certificate extracting all the data from the X509 PrivateKeyEntry
     * instance from java containers API.
     *
     * @param keys Initial group of keys of the certificate
     * @param aliasKs Alias of the certificate in the keystore
     */
    Certificate(KeyStore.PrivateKeyEntry keys, String aliasKs) {
        // This path leaves ks null; only the three-argument constructor records the store.
        setData((X509Certificate)keys.getCertificate(),aliasKs)

    }
    /**
     * Builds a Certificate extracting all the data from the X509 Certificate
     * instance from java containers API.
     *
     * @param cert X509 certificate read from the Keystore provider
     * @param aliasKs Alias of the certificate in the keystore
     * @param ks Certificate store from where the cert is obtained
     */
    Certificate(X509Certificate cert, String aliasKs, CertificateStore ks) {
        setData(cert,aliasKs)
        this.@ks = ks
    }

    /**
     * Sets internal data given a X509 certificate and a key
     * from the keystore
     * @param cert X509 certificate
     * @param aliasKs Key in the keystore for this certificate
     */
    private void setData(X509Certificate cert, String aliasKs) {
        this.@certificate=cert
        log.info("Setting data in the cert")
        // The extractor is built once and shared by the NIF and name steps.
        CertificateInfoExtractor certificateInfoExtractor=new CertificateInfoExtractor(cert)
        // Set before the NIF, which may be read from the alias's prefix.
        this.@ksAlias=aliasKs
        setSerialNumber(cert.getSerialNumber())
        setNif(getCertificateNif(certificateInfoExtractor))
        setName(certificateInfoExtractor.getCertName())
        setCa(getIssuerName(cert))
        setNonAfter(cert.getNotAfter())
        setNonBefore(cert.getNotBefore())
        // Must come after setName, because setDisplayKey reads this.@name to build the key.
        setDisplayKey(aliasKs)
    }
    /**
     * Returns the name of issuer certificate
     *
     * TODO: Find util method on Java CA Libs
     * @param cert Certificate
     * @return Returns the field O= of the certificate
     */
    protected  String getIssuerName(X509Certificate cert) {
        String result=""
        try{

            // Splits the issuer DN on commas and keeps the first token whose trimmed text starts
            // with "O=".
            String[] tokens=cert.getIssuerDN().getName().split(",")
            if (tokens!=null){
                for(String token:tokens){
                    if(token.trim().startsWith("O=")){
                        String issuer=token.trim().substring("O=".length())
                        if(issuer.indexOf("NIF:")!=-1) {
                            // Cuts everything from "NIF:" onward, so "O=Example CA NIF:Q1" yields
                            // "Example CA " with the trailing space kept.
                            issuer = issuer.substring(0, issuer.indexOf("NIF:"))
                        }
                        return issuer
                    }
                }
            }
        }catch(Exception e){
            log.error("There is an error getting Issuer Name: "+e.getMessage(),e)
        }
        // Reached with "" when no O= token exists or any step throws.
        return result
    }

    /**
     * Return the NIF of the certificate: if the keystore alias carries a NIF
     * prefix before the separator the NIF is that prefix, if not it is loaded
     * from the certificate itself
     *
     * @param certificateInfoExtractor Certificate info extractor
     * @return NIF of the certificate
     */
    private String getCertificateNif(CertificateInfoExtractor certificateInfoExtractor) {
        String nif=null
        if(this.@ksAlias!=null && this.@ksAlias.indexOf(ALIAS_SEPARATOR)>0){
            // Takes the part before the first separator, then uppercases it: "b1::4869" gives "B1".
            nif=this.@ksAlias.substring(0,this.@ksAlias.indexOf(ALIAS_SEPARATOR)).toUpperCase()
            log.info("El nif extraído del certificado es: "+nif)
            return nif
        }else {
            nif=certificateInfoExtractor.getNif()
            if (nif!=null && nif.contains("-")){
                // Keeps only the second dash-separated piece, so "XX-12345678Z" gives "12345678Z".
                // A null NIF passes through unchanged.
                nif=nif.split("-")[1]
            }
            log.info("El nif extraído del certificado es: "+nif)
            return nif
        }
    }

    /**
     * Sets the display key of the certificate
     *
     * @param aliasKs Alias of the certificate in the keystore
     */
    void setDisplayKey(String aliasKs) {
        String key=this.@name
        String alias=getDecodedAlias(aliasKs)
        if(StringUtils.isNotEmpty(alias)){
            // With alias "b1::4869" and name "N" the key becomes "Hi - N". With no decodable alias
            // it stays the bare name.
            key=alias+" - "+this.@name
        }
        // Direct field write, since calling the setter here would re-enter this method.
        this.@displayKey=key
    }

    /**
     * Given a encoded alias returns the decoded alias
     *
     * @param encodedAlias Encoded alias
     * @return Decoded alias
     */
    String getDecodedAlias(String encodedAlias) {
        if (encodedAlias!=null && encodedAlias.indexOf(ALIAS_SEPARATOR)>0){
            try{
                // Groovy's decodeHex throws on odd-length or non-hex text.
                return new String(encodedAlias.substring(encodedAlias.indexOf(ALIAS_SEPARATOR)+ALIAS_SEPARATOR.length()).decodeHex(), StandardCharsets.UTF_8)
            }catch(Exception eHex){
                // Falls back to the raw suffix after the separator when it is not valid hex.
                return encodedAlias.substring(encodedAlias.indexOf(ALIAS_SEPARATOR)+ALIAS_SEPARATOR.length())
            }
        }
        // A null or missing separator, or a separator at index 0, gives null, which setDisplayKey
        // treats as no alias.
        return null
    }
}
