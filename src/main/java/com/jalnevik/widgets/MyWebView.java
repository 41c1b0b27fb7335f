/*
 * Hosts a WebView that renders article HTML fragments and sends every clicked link to an external
 * viewer. openHtmlString rewrites site-relative links and image paths to absolute ones, wraps the
 * fragment in a page with day or night colors and font settings from preferences, and loads it.
 * When the page has iframes, it also keeps a Jsoup document and its iframe list. getFile later
 * uses that shared state: it fetches a video manifest, swaps the chosen iframe for a video element
 * and reloads the page. removeVideo pauses the WebView when the page holds a video tag.
 */
package com.jalnevik.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatDelegate;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.BuildConfig;
import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.utile.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MyWebView extends FrameLayout {
    Context context;
    WebView webView;
    String text;
    Document document;
    Elements es;
    public MyWebView(Context context) {
        super(context);
        this.context = context;
        ini();
    }

    public MyWebView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ini();
    }

    public void ini() {
        View view = View.inflate(context, R.layout.mywebview, this);
        webView = view.findViewById(R.id.webview);
        // The custom client routes link taps through shouldOverrideUrlLoading instead of
        // navigating inside this view.
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }
    public void openHtmlString(String html){
        String css_night = "body {color: #080808; background-color:#f2f2f2; ";
        if (AppCompatDelegate.getDefaultNightMode()==AppCompatDelegate.MODE_NIGHT_YES)
            css_night = "body {color: #F3F3F3 ; background-color: #090A11; ";
        String site = "www.newsportal.example";
        if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori"))
            site = "www.citynews.example/";
        // These patterns are a literal backslash followed by n or r, so they remove escaped line
        // breaks left in the text, not real newline characters. Detail links starting with
        // "/detail/" get the chosen site host in front.
        html = html.replace("\\n\\r","").replace("\\r\\n","")
                .replace("\\n","").replace("\\r","")
                .replace("<a href=\"/detail/","<a href=\"http:\\/\\/" + site + "/detail/");
        // Only one of the two image replacements runs: if any image sits right after an opening
        // paragraph tag, only those paragraph-wrapped images get the site prefix.
        if (html.contains("<p><img src=\"/bundles"))
            html = html.replace("<p><img src=\"/bundles", "<p><img src=\"http://" + site + "/bundles");
        else
            html = html.replace("<img src=\"/bundles", "<img src=\"http://" + site + "/bundles");
        // css_night leaves the body rule open, so the declarations that follow join it until the
        // closing brace. Font size and line height come from preferences and are inserted verbatim
        // as CSS values.
        text = "<html>"
                + " <body>"
                + html
                + "<style type=\"text/css\">"+css_night
                + "width:100%;"
                + "height: 100%;"
                + "margin: 0px;"
                + "padding: 0px;"
                + "font-size: " + application.preferences.getString("wvFSize") + ";"
                + "text-align: justify; "
                + "line-height: " + application.preferences.getString("wbHSize") + ";"
                + "direction:rtl;"
                + "}"
                + "img{max-width:100% !important; height:auto !important}"
                + "</style>"
                + " </body>"
                + " </html>";
        // The iframe branch enables overview mode, wide viewport, DOM storage and the largest text
        // size. It also parses the page so document and es exist for getFile. Both branches load
        // the same markup with an empty base URL.
        if (text.contains("<iframe") ){
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
            webView.getSettings().setDomStorageEnabled(true);
            document = Jsoup.parse(text);
            es = document.select("iframe");
            webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", null);
        }
        else
            webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", null);
    }


    /**
     * Pauses the WebView through a reflective call to onPause, but only when the loaded page
     * contains a video tag; any failure of that call is ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void removeVideo(){

        if (text!=null && text.contains("<video")) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);
            } catch (Exception ignored) {
            }
        }
    }
    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = null;
            if (url.contains("http")){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
            else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsportal.example" + url));
                if (BuildConfig.APPLICATION_ID.equals("com.mashhadfori"))
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.citynews.example" + url));
                context.startActivity(intent);
            }
            return true;
        }
    }
    NestedScrollView scroll;
    public void setScroll(NestedScrollView scroll) {
        this.scroll = scroll;
    }

    public String getAparatLink(String link){
        String aparatLink = "http://www.aparat.com/video/hls/manifest/visittype/site/videohash/()/f/().m3u8?k=e5c97";
        return aparatLink.replace("()", link.split("/")[7]);
    }
    /**
     * Precondition: openHtmlString must already have loaded iframe content, because the response
     * handler edits document and replaces es.get(pos). pos indexes the iframes in document order.
     * The request goes on the shared Volley queue, and its listener runs on the main thread.
     */
    void getFile(Context context, final String link, final String what, final int pos){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getAparatLink(link),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The manifest must have at least three lines. The third line, with its
                        // chunk playlist suffix switched to mp4, becomes the video source.
                        if (response.split("\n").length < 3) return;
                        String videoUrl = response.split("\n")[2].replace("apt/chunk.m3u8","mp4");
                        Element video_element = document.createElement("video");
                        video_element.attr("width","320");
                        video_element.attr("height","240");
                        video_element.attr("controls","");
                        // A DataNode is written out unescaped, so the source tag appears as real
                        // markup inside the video element.
                        DataNode dataNode = new DataNode("<source src=\""+videoUrl+"\" type=\"video/mp4\"></source>",link);
                        video_element.appendChild(dataNode);
                        es.get(pos).replaceWith(video_element);
                        // The edited document is serialized back into text, replacing the page
                        // markup so later calls such as removeVideo see the video tag.
                        text = document.outerHtml();
                        text = text.replace("block;padding-top","");
                        if (text.contains("<iframe") ){
                            webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", null);
                        }
                        else
                            webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new HashMap<>();
            }
        };
        VolleySingleton.getInstance().addToRequestQueue(stringRequest);
    }
}
