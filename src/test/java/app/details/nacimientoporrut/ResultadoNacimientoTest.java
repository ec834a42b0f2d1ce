/*
 * Exercises the result screen end to end against the lookup service from stubs/servicio, launched
 * as a separate java process on a free loopback port with a temporary data file of three people.
 * Before each test the static BLLPersona.urlServicio is pointed at it. Each test opens the screen
 * through MainActivityTest.consultar, so the Intent is the one the main screen builds, then
 * advances the main looper to let the screen's timer fire. Expected ages and dates depend on
 * today, so the rows are built from HOY.
 */
package app.details.nacimientoporrut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import app.details.nacimientoporrut.BLL.BLLPersona;

/** The result screen as MainActivity opens it, with the lookup service stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class ResultadoNacimientoTest {

    /**
     * Same dd-MM-yyyy pattern the service parses and prints, so expected dates match its output
     * text.
     */
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * Rows and expected ages derive from this value, so one row's birthday is on today's day and
     * month whatever day the tests run.
     */
    private static final LocalDate HOY = LocalDate.now();
    private static Process servicio;
    private static String url;

    @BeforeClass
    public static void iniciarServicio() throws Exception {
        File datos = File.createTempFile("personas", ".txt");
        datos.deleteOnExit();
        // Ana is born on today's day and month in 1992; María on yesterday's day and month in
        // 1985; the K row has an empty name. The RUTs are written in three styles, which the
        // service accepts because it drops dots and upper-cases before comparing.
        Files.write(datos.toPath(), ("11.111.111-1;Ana Rojas;" + HOY.withYear(1992).format(FECHA) + ";Cálculo exacto\n"
                + "12345678-5;María Soto;" + HOY.minusDays(1).withYear(1985).format(FECHA) + ";Cálculo exacto\n"
                + "15000005-K;;10-07-2000;Cálculo aproximado\n").getBytes(StandardCharsets.UTF_8));
        int puerto = puertoLibre();
        // The source path is relative, so tests must run with the project root as working
        // directory. Stderr is merged into stdout, and the first line of that stream is read
        // below.
        servicio = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/servicio/ServicioPersona.java",
                String.valueOf(puerto), datos.getPath()).redirectErrorStream(true).start();
        // The stand-in prints its address once it listens.
        new BufferedReader(new InputStreamReader(servicio.getInputStream())).readLine();
        url = "http://127.0.0.1:" + puerto + "/persona";
    }

    @AfterClass
    public static void detenerServicio() {
        servicio.destroy();
    }

    private static int puertoLibre() throws Exception {
        // Port 0 lets the system pick an unused port. The socket closes on return, leaving the
        // port free for the service, or empty for the unreachable-service test.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void apuntarAlServicio() {
        // urlServicio is static and unreachableServiceTellsTheUser reassigns it, so resetting it
        // here keeps the other tests independent of test order.
        BLLPersona.urlServicio = url;
    }

    private static resultadoNacimiento abrir(String rut) {
        // The RUT reaches the result screen formatted as the main screen sends it.
        return Robolectric.buildActivity(resultadoNacimiento.class, MainActivityTest.consultar(rut)).setup().get();
    }

    /** Lets the timer run for the given seconds. */
    private static void esperar(int segundos) {
        // idleFor advances the paused main looper's clock and runs posted and delayed work that
        // falls due in that span; this is how the screen's timer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    private static String texto(View vista) {
        return ((TextView) vista).getText().toString();
    }

    @Test
    public void resultShowsBirthData() {
        // born on today's day and month: the birthday cake
        resultadoNacimiento resultado = abrir("111111111");
        ProgressDialog espera = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Buscando datos para RUT 11.111.111-1", shadowOf(espera).getMessage().toString());
        esperar(1);
        assertTrue(espera.isShowing());
        esperar(1);
        // Still showing after one second and gone after two, so the lookup runs on a tick between
        // one and two seconds after opening.
        assertFalse(espera.isShowing());
        View txtResultado = resultado.findViewById(R.id.txtResultado);
        assertEquals(View.VISIBLE, txtResultado.getVisibility());
        assertEquals(View.VISIBLE, resultado.findViewById(R.id.imageResultados).getVisibility());
        // The birthday is today, so the age is the current year minus 1992, for example 33 when
        // the year is 2025. trim drops blank lines around the text.
        assertEquals("RUT: 11.111.111-1\nNombre: Ana Rojas\nInformación: Cálculo exacto\nEdad: " + (HOY.getYear() - 1992)
                + " años\nFecha nacimiento: " + HOY.withYear(1992).format(FECHA), texto(txtResultado).trim());
        TextView txtInfo = resultado.findViewById(R.id.txtInfo);
        assertEquals(View.VISIBLE, txtInfo.getVisibility());
        assertTrue(texto(txtInfo).startsWith("¡Esta persona está de cumpleaños!"));
        // Index 1 of getCompoundDrawables is the top drawable, and the shadow reports the resource
        // it was created from.
        assertEquals(R.drawable.torta, shadowOf(txtInfo.getCompoundDrawables()[1]).getCreatedFromResId());

        // exact, another day: no message
        resultado = abrir("123456785");
        esperar(2);
        assertTrue(texto(resultado.findViewById(R.id.txtResultado)).contains("Nombre: María Soto"));
        // María's day and month was yesterday, so there is no birthday and txtInfo stays
        // invisible.
        assertEquals(View.INVISIBLE, resultado.findViewById(R.id.txtInfo).getVisibility());

        // approximate, no name: the warning
        resultado = abrir("15000005k");
        esperar(2);
        // The empty name from the data file is shown as NO DISPONIBLE.
        assertTrue(texto(resultado.findViewById(R.id.txtResultado)).contains("Nombre: NO DISPONIBLE"));
        txtInfo = resultado.findViewById(R.id.txtInfo);
        assertEquals(View.VISIBLE, txtInfo.getVisibility());
        assertTrue(texto(txtInfo).startsWith("Si esta persona es extranjera"));
        assertEquals(R.drawable.aviso, shadowOf(txtInfo.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void notFoundReturnsToMainWithAlert() {
        // This RUT is not in the data file, so the service answers [{"status":false}].
        resultadoNacimiento resultado = abrir("98765433");
        esperar(2);
        Intent volver = shadowOf(resultado).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), volver.getComponent().getClassName());
        // The alert text goes back to the main screen as the txtMensaje extra.
        assertEquals("No se encontraron datos para este RUT", volver.getStringExtra("txtMensaje"));
        assertTrue(resultado.isFinishing());

        Robolectric.buildActivity(MainActivity.class, volver).setup();
        AlertDialog alerta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Alerta", texto(alerta.findViewById(androidx.appcompat.R.id.alertTitle)));
        assertEquals("No se encontraron datos para este RUT", texto(alerta.findViewById(android.R.id.message)));
        alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs the dismissal posted after the OK click, so isShowing is read only after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alerta.isShowing());
    }

    @Test
    public void offlineWhileWaitingReturnsToMain() {
        resultadoNacimiento resultado = abrir("123456785");
        // The network drops before the first tick, so the one-second tick already sees no network.
        MainActivityTest.sinRed();
        esperar(1);
        Intent volver = shadowOf(resultado).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), volver.getComponent().getClassName());
        assertEquals("No hay Internet, verifíque su conexión y vuelva a intentarlo", volver.getStringExtra("txtMensaje"));
        assertTrue(resultado.isFinishing());
    }

    @Test
    public void unreachableServiceTellsTheUser() throws Exception {
        // A port with nothing listening makes the connection fail, so buscarPersona throws from
        // getInputStream.
        BLLPersona.urlServicio = "http://127.0.0.1:" + puertoLibre() + "/persona";
        resultadoNacimiento resultado = abrir("123456785");
        esperar(5);
        assertEquals("No fue posible obtener los datos, vuelva a intentarlo", ShadowToast.getTextOfLatestToast());
        // After the failure, the screen shows a toast, leaves txtResultado empty and invisible,
        // closes the dialog and stays open.
        assertEquals("", texto(resultado.findViewById(R.id.txtResultado)));
        assertEquals(View.INVISIBLE, resultado.findViewById(R.id.txtResultado).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(resultado).getNextStartedActivity());
        assertFalse(resultado.isFinishing());
    }
}
