package com.jalrevio.movienow.core.develop.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

import com.jalrevio.movienow.core.RuleEngineTest;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The developer screen's presenter finds its models by name and shows what they give. */
@RunWith(RobolectricTestRunner.class)
public class DevMainPresenterTest {

    static class View implements DevMainView {
        final AtomicReference<Object> shown = new AtomicReference<>();
        boolean loading;

        public void showResult(String htmlText) { shown.set(htmlText); }
        public void showHtml(SpannableStringBuilder html) { shown.set(html); }
        public void showMessage(String message) { shown.set(message); }
        public void showLoading() { loading = true; }
        public void hideLoading() { loading = false; }
    }

    @Test
    public void pageIsLoadedAndTermsMarked() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<p>hello</p>"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        View view = new View();
        DevMainPresenter presenter = new DevMainPresenter();
        presenter.attach(view);
        try {
            presenter.loadUserData(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getPort() + "/");
            assertEquals("<p>hello</p>", RuleEngineTest.await(view.shown));
            assertTrue(!view.loading);
        } finally {
            server.shutdown();
        }
        view.shown.set(null);
        presenter.searchInPage(RuntimeEnvironment.getApplication(), "abcabc", "bc");
        SpannableStringBuilder marked = (SpannableStringBuilder) view.shown.get();
        BackgroundColorSpan[] spans = marked.getSpans(0, marked.length(), BackgroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(4, marked.getSpanStart(spans[1]));
        assertTrue(!view.loading);
    }
}
