package dalmenex.insta_cash.free_recharge_app.talktime.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void colourFromHex() {
        // Six hex digits are read with or without '#'.
        assertEquals(Color.rgb(255, 128, 0), Utils.getResourceFromHex("#FF8000"));
        assertEquals(Color.rgb(0x12, 0x34, 0xAB), Utils.getResourceFromHex("1234ab"));
        // Other lengths give opaque black, Color.rgb(0, 0, 0), not 0.
        assertEquals(Color.rgb(0, 0, 0), Utils.getResourceFromHex("#FFF"));
        assertEquals(Color.rgb(0, 0, 0), Utils.getResourceFromHex("#FF8000FF"));
    }

    @Test
    public void clipboardTextEvenWhenStyled() {
        Utils.copyToClipboard("plain");
        assertEquals("plain", Utils.getTextFromClipBoard().toString());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Styled clip text comes back as plain text, without the bold.
        clipboard.setPrimaryClip(ClipData.newPlainText("styled", Html.fromHtml("<b>Great</b> app")));
        assertEquals("Great app", Utils.getTextFromClipBoard().toString());
    }

    @Test
    public void redirectsAreFollowedToTheLastAddress() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/x") || path.equals("/y")) {
                // /x and /y redirect to each other; /a goes to /b, then to /c?x=1, which answers
                // 200.
                exchange.getResponseHeaders().set("Location", base + (path.equals("/x") ? "/y" : "/x"));
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/a") || path.equals("/b")) {
                exchange.getResponseHeaders().set("Location", base + (path.equals("/a") ? "/b" : "/c?x=1"));
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        try {
            assertEquals(base + "/c?x=1", Utils.getFinalRedirectedUri(base + "/a").toString());
            // A cycle ends, giving back the start address.
            assertEquals(base + "/x", Executors.newSingleThreadExecutor()
                    .submit(() -> Utils.getFinalRedirectedUri(base + "/x")).get(20, TimeUnit.SECONDS).toString());
        } finally {
            server.stop(0);
        }
        // Nothing answers there any more: the start address comes back unchanged.
        assertEquals(base + "/a", Utils.getFinalRedirectedUri(base + "/a").toString());
    }
}
