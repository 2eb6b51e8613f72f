/*
 * Declarative HTTP client for the signing server, whose address is the zalratia.server.url
 * setting. Every value it carries is already encrypted by CryptoTool. Each call answers one
 * result, not a stream of JSON elements.
 */
package zalratia.desktop

import zalratia.desktop.logging.LogMessage

import io.micronaut.core.async.annotation.SingleResult
import io.micronaut.http.MediaType
import io.micronaut.http.annotation.Body
import io.micronaut.http.annotation.Header
import io.micronaut.http.annotation.Post
import io.micronaut.http.client.annotation.Client
import io.reactivex.Flowable

@Client('${zalratia.server.url}')
abstract class ZalratiaHttpClient {

    @Post(value = '/desktop/ping', processes = MediaType.TEXT_PLAIN)
    abstract Flowable<String> ping(@Body String user)

    @Post('/desktop/documents')
    @SingleResult
    abstract Flowable<SignHash[]> documentArray(String user, String certificate, String session)

    // Read as an array, so that the children are decoded as SignHash too
    Flowable<List<SignHash>> documents(String user, String certificate, String session) {
        documentArray(user, certificate, session).map { SignHash[] documents -> documents as List<SignHash> }
    }

    @Post('/desktop/document')
    @SingleResult
    abstract Flowable<SignHashResponse> sendDocument(String user, SignHash signHash)

    @Post('/desktop/log')
    @SingleResult
    abstract Flowable<String> log(@Header('Authorization') String authorization, @Body LogMessage message)
}
