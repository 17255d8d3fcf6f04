/*
 * Builds a Robolectric activity and wraps it in Cordova's CordovaInterfaceImpl and a PluginManager
 * holding the plugins declared in plugin.xml. Plugin results go to a mocked CordovaWebView instead
 * of a WebView. exec runs an action, and lastResult reads back, through a Mockito captor, the
 * latest result sent under a callback id. The constructor must finish before either is called.
 */
package it.melnozo;

import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;

/** The Cordova app's part: an activity, Cordova's host classes, and plugins registered from plugin.xml. */
public class CordovaHost {
    public final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    public final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
    private final CordovaWebView webView = mock(CordovaWebView.class);
    private final PluginManager pluginManager;

    public CordovaHost() throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        // The path is relative to the working directory, so tests must run from the folder that
        // holds plugin.xml.
        xml.setInput(new FileReader("plugin.xml"));
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(xml);
        pluginManager = new PluginManager(webView, cordova, config.getPluginEntries());
        // Hands the plugin manager to the Cordova interface after it is built.
        cordova.onCordovaInit(pluginManager);
    }

    /** Calls the action as cordova.exec does, with the action as callback id, and returns its answer. */
    public PluginResult exec(String service, String action) {
        // "[]" is an empty JSON argument array, and the callback id equals the action name so that
        // lastResult(action) finds the answer.
        pluginManager.exec(service, action, action, "[]");
        return lastResult(action);
    }

    public PluginResult lastResult(String callbackId) {
        ArgumentCaptor<PluginResult> result = ArgumentCaptor.forClass(PluginResult.class);
        // Fails the test if nothing was sent under this id. When several results were sent, as
        // after a second enable, getValue gives the last one captured.
        verify(webView, atLeastOnce()).sendPluginResult(result.capture(), eq(callbackId));
        return result.getValue();
    }
}
