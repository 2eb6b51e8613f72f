/*
 * Declarative HTTP client for the signing server, whose address is the zalratia.server.url
 * setting. Every value it carries is already encrypted by CryptoTool.
 */
package zalratia.desktop

import zalratia.desktop.logging.LogMessage

import io.micronaut.http.MediaType
import io.micronaut.http.annotation.Body
import io.micronaut.http.annotation.Header
import io.micronaut.http.annotation.Post
import io.micronaut.http.client.annotation.Client
import io.reactivex.Flowable

@Client('${zalratia.server.url}')
interface ZalratiaHttpClient {

    @Post(value = '/desktop/ping', processes = MediaType.TEXT_PLAIN)
    Flowable<String> ping(@Body String user)

    @Post('/desktop/documents')
    Flowable<List<SignHash>> documents(String user, String certificate, String session)

    @Post('/desktop/document')
    Flowable<SignHashResponse> sendDocument(String user, SignHash signHash)

    @Post('/desktop/log')
    Flowable<String> log(@Header('Authorization') String authorization, @Body LogMessage message)
}
