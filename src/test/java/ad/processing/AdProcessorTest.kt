/*
 * Runs one ad at a time through AdProcessor and checks which outcome its success or failure
 * callback reports, along with any signal body posted. A local HTTP server receives the signals
 * and queues each body. Before each test, AppConfig.signalUrl points at that server and
 * AppConfig.basePath at a temporary folder. Assets are empty temporary files given as file: URIs,
 * so downloading them needs no network. The URL file:/gone cannot be read.
 */
package ad.processing

import com.greedygame.core.AppConfig
import com.greedygame.core.models.core.NativeMediatedAsset
import com.greedygame.core.network.model.responses.Ad
import com.greedygame.core.network.model.responses.Partner
import com.sun.net.httpserver.HttpServer
import config.SdkConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import units.UnitConfig
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class AdProcessorTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Filled by the server thread and polled with a timeout, since signals are sent
     * asynchronously.
     */
    private val signals = LinkedBlockingQueue<String>()
    /**
     * Port 0 lets the system choose a free port, which startSignalServer reads back from the
     * server address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun startSignalServer() {
        server.createContext("/") {
            signals.add(it.requestBody.reader().readText())
            // Status 204 with length -1 sends a response with no body.
            it.sendResponseHeaders(204, -1)
        }
        server.start()
        // Assigned before each test runs, so the lateinit read in SignalSender succeeds.
        AppConfig.signalUrl = "http://127.0.0.1:${server.address.port}/signals"
        AppConfig.basePath = folder.root.path
    }

    @After
    fun stopSignalServer() = server.stop(0)

    private fun asset(name: String) = folder.newFile(name).toURI().toString()

    /** Drives one ad as an app's ad loader does. */
    private fun process(type: String, asset: NativeMediatedAsset, placementId: String = "p1", campaignBasePath: String = folder.root.path): String? {
        // Holds the first callback outcome. poll returns null after 10 seconds if none arrives,
        // which makes the assertion fail.
        val outcome = LinkedBlockingQueue<String>()
        AdProcessor.AdProcessorBuilder(RuntimeEnvironment.getApplication()).apply {
            assetManager = AdAssetManager()
            listener = object : AdEventListener {}
            appConfig = AppConfig()
            config = SdkConfig()
            unitConfig = UnitConfig()
        }.build().apply {
            adContainer = AdContainer(Ad("s1", "c1", Partner(type, placementId), asset))
            this.campaignBasePath = campaignBasePath
            success = { outcome.add("success") }
            failure = { outcome.add("failure: $it") }
        }.createMediationBase()
        return outcome.poll(10, SECONDS)
    }

    @Test
    fun nativeAdWithCachedAssetsSucceedsAndSignalsAvailable() {
        // A null cover is allowed, and the other two assets are readable files.
        assertEquals("success", process("NATIVE", NativeMediatedAsset(asset("icon"), asset("image"), null)))
        assertEquals("""{"campaign_id":"c1","session":"s1"}""", signals.poll(10, SECONDS))
    }

    @Test
    fun nativeAdWithUnfetchableAssetFailsNamingIt() {
        // The empty cover URL is expected to be skipped, so only image is named.
        assertEquals("failure: image", process("NativeImage", NativeMediatedAsset(asset("icon"), "file:/gone", "")))
    }

    @Test
    fun bannerSucceedsWithoutDownloading() {
        // Banner is expected to succeed even though its icon URL cannot be read.
        assertEquals("success", process("banner", NativeMediatedAsset("file:/gone", null, null)))
    }

    @Test
    fun emptyPlacementIdFailsAndSignalsInvalid() {
        val reason = "Placment id is either empty or null"
        assertEquals("failure: $reason", process("Native", NativeMediatedAsset(null, null, null), ""))
        // The invalid signal carries the same reason text as the failure callback.
        assertEquals("""{"campaign_id":"c1","session":"s1","reason":"$reason"}""", signals.poll(10, SECONDS))
    }

    @Test
    fun campaignFolderThatCannotBeMadeFails() {
        // This path lies beneath a regular file, so the folder cannot be created. The expected
        // text is the one TemplateManagerBridge.prepare passes to onError.
        val path = folder.newFile().path + "/campaign"
        assertEquals("failure: Campaign folder can't be made: $path", process("NativeVideo", NativeMediatedAsset(null, null, null), "p1", path))
    }
}
