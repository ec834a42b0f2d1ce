/*
 * Drives MainActivity and the screens it opens under Robolectric: the RUT field's formatting and
 * validation, the consult button, the no-network toast, the privacy menu and back navigation.
 * Helpers build a fully set-up activity, type into the RUT field with focus, and drop every
 * network through the ConnectivityManager shadow. consultar chains these so
 * ResultadoNacimientoTest gets the very Intent the main screen builds. No test here reaches the
 * lookup service; each flow stops at the started Intent.
 */
package app.details.nacimientoporrut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The main screen, the consult, the privacy policy and back, from the launcher activity as the app joins its screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start, resume and visible, so views, toolbar menu and the banner's
     * loadAd have all run before any assertion.
     */
    static MainActivity abrir() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types into the RUT field as a user does, the field focused. */
    static void escribir(MainActivity main, String rut) {
        EditText campo = main.findViewById(R.id.txtgetRUT);
        // Focus is set before the text, so the change arrives while the field is focused, as
        // typing would.
        shadowOf(main).setCurrentFocus(campo);
        campo.setText(rut);
    }

    /** Disconnects every network. */
    static void sinRed() {
        // Works on the application's ConnectivityManager shadow.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo red : cm.getAllNetworkInfo()) {
            // Each network type already registered is overwritten with a disconnected but
            // available NetworkInfo; types not in the list are left as they are.
            shadowOf(cm).setNetworkInfo(red.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    red.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Consults a RUT from the main screen and returns the Intent that opens the result. */
    static Intent consultar(String rut) {
        MainActivity main = abrir();
        escribir(main, rut);
        main.findViewById(R.id.btnConsultar).performClick();
        // getNextStartedActivity pops the first queued Intent and gives null when the click
        // started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainScreenOpens() {
        MainActivity main = abrir();

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertNotNull(main.getSupportActionBar());
        // The AdView in stubs/ads sets "Anuncio" only in loadAd, so this text shows that the
        // screen requested a banner.
        assertEquals("Anuncio", ((AdView) main.findViewById(R.id.adView)).getText().toString());
        // With the field still empty, the consult button starts disabled.
        assertFalse(main.findViewById(R.id.btnConsultar).isEnabled());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtMensaje).getVisibility());
        assertNotNull(toolbar.getMenu().findItem(R.id.Politicas));
        assertNotNull(toolbar.getMenu().findItem(R.id.Home));
        // Home on the main screen is handled, returning true, yet starts no activity.
        assertTrue(shadowOf(main).clickMenuItem(R.id.Home));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rutEntryFormatsAndValidates() {
        MainActivity main = abrir();
        escribir(main, "123456785");

        // Nine digits typed without separators come back with dots in the body and a dash before
        // the last character.
        assertEquals("12.345.678-5", ((TextView) main.findViewById(R.id.testRUT)).getText().toString());
        assertTrue(main.findViewById(R.id.btnConsultar).isEnabled());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtMensaje).getVisibility());
    }

    @Test
    public void rutRules() {
        MainActivity main = abrir();
        TextView formateado = main.findViewById(R.id.testRUT);
        Button boton = main.findViewById(R.id.btnConsultar);
        TextView mensaje = main.findViewById(R.id.txtMensaje);

        // check digit K, upper and lower case
        escribir(main, "15.000.005-K");
        assertTrue(boton.isEnabled());
        escribir(main, "15000005k");
        // The case of k is kept in the formatted text.
        assertEquals("15.000.005-k", formateado.getText().toString());
        assertTrue(boton.isEnabled());

        // wrong check digit
        escribir(main, "123456784");
        assertFalse(boton.isEnabled());
        // A full-length RUT with a wrong check digit shows the message as well as disabling the
        // button.
        assertEquals(View.VISIBLE, mensaje.getVisibility());

        // a body whose length is a multiple of three gets no leading dot
        escribir(main, "1234560");
        assertEquals("123.456-0", formateado.getText().toString());
        assertTrue(boton.isEnabled());

        // under 7 typed characters: no message and no button, even for a valid RUT
        escribir(main, "123456784");
        escribir(main, "19-1");
        assertFalse(boton.isEnabled());
        assertEquals(View.INVISIBLE, mensaje.getVisibility());

        // only a dash: nothing to format
        escribir(main, "-");
        // The formatted text is cleared, so nothing from the earlier input lingers.
        assertEquals("", formateado.getText().toString());
        assertFalse(boton.isEnabled());
    }

    @Test
    public void consultOpensResultAfterInterstitial() {
        MainActivity main = abrir();
        escribir(main, "123456785");
        // The interstitial in stubs/ads opens and closes inside show(), so the Intent can already
        // be queued when performClick returns.
        main.findViewById(R.id.btnConsultar).performClick();

        Intent siguiente = shadowOf(main).getNextStartedActivity();
        assertEquals(resultadoNacimiento.class.getName(), siguiente.getComponent().getClassName());
        // The result screen gets the formatted RUT, not the typed digits, under the extra key
        // txtGetRUT.
        assertEquals("12.345.678-5", siguiente.getStringExtra("txtGetRUT"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void consultWithoutNetworkOpensNothing() {
        MainActivity main = abrir();
        escribir(main, "123456785");
        // The network drops only after the RUT is valid, so the button is enabled and the click
        // itself has to find no network.
        sinRed();
        main.findViewById(R.id.btnConsultar).performClick();

        // The toast text must match exactly, accented Ó included.
        assertEquals("NO HAY CONEXIÓN A INTERNET", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void privacyPolicyFromMenuAndBack() {
        MainActivity main = abrir();
        assertTrue(shadowOf(main).clickMenuItem(R.id.Politicas));
        Intent abrirPoliticas = shadowOf(main).getNextStartedActivity();
        assertEquals(Politicas.class.getName(), abrirPoliticas.getComponent().getClassName());

        // Politicas is built from the Intent the menu started, so it gets whatever extras the main
        // screen put there.
        Politicas politicas = Robolectric.buildActivity(Politicas.class, abrirPoliticas).setup().get();
        String texto = ((TextView) politicas.findViewById(R.id.txtPoliticas)).getText().toString();
        assertTrue(texto.startsWith("Políticas de privacidad"));
        // The policy text is expected without raw HTML tags.
        assertFalse(texto.contains("<h2>"));
        assertEquals("Anuncio", ((AdView) politicas.findViewById(R.id.adView)).getText().toString());

        assertTrue(shadowOf(politicas).clickMenuItem(R.id.Home));
        assertEquals(MainActivity.class.getName(), shadowOf(politicas).getNextStartedActivity().getComponent().getClassName());
        // The earlier Home check already popped its Intent, so the next one read is the Intent
        // started by back.
        politicas.onBackPressed();
        assertTrue(politicas.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(politicas).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromResultAndFromMain() {
        Intent abrirResultado = consultar("123456785");
        resultadoNacimiento resultado = Robolectric.buildActivity(resultadoNacimiento.class, abrirResultado).setup().get();
        // The result screen's action bar title reads "Volver".
        assertEquals("Volver", resultado.getSupportActionBar().getTitle().toString());
        resultado.onBackPressed();
        assertTrue(resultado.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(resultado).getNextStartedActivity().getComponent().getClassName());

        // A second activity is built from the same Intent because the first is already finishing
        // after back.
        resultado = Robolectric.buildActivity(resultadoNacimiento.class, abrirResultado).setup().get();
        // android.R.id.home is the action bar's up button, not the R.id.Home menu item the other
        // screens use.
        assertTrue(shadowOf(resultado).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(resultado).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = abrir();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // On the main screen, back finishes and moves the task to the back instead of starting
        // another activity.
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
