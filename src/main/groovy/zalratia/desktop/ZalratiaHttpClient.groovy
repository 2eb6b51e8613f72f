/*
 * Declarative HTTP client for the signing server, whose address is the zalratia.server.url
 * setting. Every value it carries is already encrypted by CryptoTool. Each call answers one
 * result (Single or Maybe), not a stream of JSON elements.
 */
package zalratia.desktop

import zalratia.desktop.logging.LogMessage

import io.micronaut.http.MediaType
import io.micronaut.http.annotation.Body
import io.micronaut.http.annotation.Header
import io.micronaut.http.annotation.Post
import io.micronaut.http.client.annotation.Client
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

@Client('${zalratia.server.url}')
abstract class ZalratiaHttpClient {

    @Post(value = '/desktop/ping', processes = MediaType.TEXT_PLAIN)
    abstract Flowable<String> ping(@Body String user)

    @Post('/desktop/documents')
    abstract Single<List<SignHash>> documents(String user, String certificate, String session)

    @Post('/desktop/document')
    abstract Single<SignHashResponse> sendDocument(String user, SignHash signHash)

    @Post('/desktop/log')
    abstract Maybe<String> log(@Header('Authorization') String authorization, @Body LogMessage message)
}
