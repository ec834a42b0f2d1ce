/*
 * Result screen that looks up the RUT received in the txtGetRUT extra and shows it under a
 * progress dialog that cannot be cancelled. A five-second CountDownTimer drives the sequence:
 * every tick checks the network, one tick runs mostrarResultados through BLLPersona, and the
 * dialog closes once txtResultado has text. When there is no network or no data, the screen starts
 * MainActivity with a txtMensaje extra and finishes, so the main form shows the reason in a
 * dialog. Back and the toolbar up arrow both start MainActivity again, because MainActivity
 * finished itself before opening this screen.
 */
package app.details.nacimientoporrut;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import app.details.nacimientoporrut.BLL.BLLPersona;
import app.details.nacimientoporrut.DTO.DTOPersona;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class resultadoNacimiento extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    private AdView mAdView;
    /**
     * Held as fields so onDestroy can cancel the timer and dismiss the dialog after onCreate has
     * returned.
     */
    private ProgressDialog progressDialog;
    private CountDownTimer temporizador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultado_nacimiento);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        final AdRequest bannerRequest = new AdRequest.Builder().build();
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(bannerRequest);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Volver");

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The second toolbar setup adds the "Volver" title and the up arrow, and
        // onSupportNavigateUp handles taps on the arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Comes from MainActivity's testRUT, so it is already in the dotted, dashed form; it is
        // shown in the dialog and passed to the lookup unchanged.
        final String auxRUT = getIntent().getStringExtra("txtGetRUT");

        final TextView auxResultadotv = findViewById(R.id.txtResultado);
        final ImageView imagenResultado = findViewById(R.id.imageResultados);
        progressDialog = new ProgressDialog(this);

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(Html.fromHtml("Buscando datos para RUT <strong>" + auxRUT + "</strong>"));
        progressDialog.setTitle("Espere");
        progressDialog.show();

        // Ticks about once a second for 5 s. The progress dialog cannot be dismissed by the user
        // and stays up until txtResultado holds text, or until the timer ends.
        temporizador = new CountDownTimer(5000, 1000){

            @Override
            public void onTick(long millisUntilFinished) {

                // Checked on every tick. When offline, MainActivity opens with a message that it
                // shows in a dialog, and this screen closes.
                if (!isOnlineNet(resultadoNacimiento.this)) {
                    Intent i = new Intent(resultadoNacimiento.this, MainActivity.class);
                    i.putExtra("txtMensaje", "No hay Internet, verifíque su conexión y vuelva a intentarlo");
                    resultadoNacimiento.this.startActivity(i);
                    finish();
                }

                // Integer division gives whole seconds left; for example, a tick with 3990 ms
                // remaining gives 3, and one with 2990 ms gives 2.
                long progress = millisUntilFinished /1000;

                // Only a tick with between 3000 and 3999 ms left starts the lookup, so it runs
                // once, about a second or two after the screen opens.
                if (progress == 3){
                    mostrarResultados(auxRUT);
                }

                // Checked after the lookup within the same tick, so results filled on that tick
                // appear at once; later ticks repeat the same dismiss and show harmlessly.
                if (auxResultadotv.getText().length() > 0)
                {
                    progressDialog.dismiss();
                    auxResultadotv.setVisibility(View.VISIBLE);
                    imagenResultado.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFinish() {
                // Closes the dialog even if no result was ever written, leaving the result views
                // as the layout set them.
                progressDialog.dismiss();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from checking the network or starting activities after this
        // screen is gone.
        temporizador.cancel();
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Asks BLLPersona for entries matching the RUT and writes the first matching entry's fields
     * into txtResultado, choosing the extra note and icon in txtInfo from the method text.
     */
    public void mostrarResultados(String RUT){

        try {
            TextView txtResultado = findViewById(R.id.txtResultado);
            TextView txtInfo = findViewById(R.id.txtInfo);

            BLLPersona bllp = new BLLPersona();
            DTOPersona dtop = new DTOPersona();
            dtop.setRut(RUT);

            List<DTOPersona> lista = bllp.buscarPersona(dtop);

            // An empty list shows nothing. An entry with status false sends the user back with a
            // message and closes this screen; an entry with status true fills the result.
            for (DTOPersona a : lista) {

                if (!a.isStatus()) {

                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra("txtMensaje", "No se encontraron datos para este RUT");
                    this.startActivity(i);
                    finish();
                }

                if (a.isStatus()) {

                    String aux_metodo = a.getMetodo();
                    String aux_edad = a.getEdad();
                    String aux_fechaNacimiento = a.getFecha_nacimiento();
                    String aux_fechaActual = a.getFecha_actual();

                    // An empty name is shown as "NO DISPONIBLE"; the other fields are inserted as
                    // returned.
                    txtResultado.setText(Html.fromHtml("<strong>RUT: </strong>" + RUT + "<br>" +
                            "<strong>Nombre: </strong>" + (a.getNombre().length() > 0 ? a.getNombre() : "NO DISPONIBLE") + "<br>" +
                            "<strong>Información: </strong>" + aux_metodo + "<br>" +
                            "<strong>Edad: </strong>" + aux_edad + "<br>" +
                            "<strong>Fecha nacimiento: </strong>" + aux_fechaNacimiento + "<br>"));

                    String[] datos;
                    String nacimiento = "";
                    String actual = "";

                    if (aux_metodo.trim().contains("exacto")) {

                        // Only the first two dash-separated fields of each date are compared; for
                        // example, "A-B-C" and "A-B-D" both reduce to "A-B" and count as a match.
                        // A date with fewer than two fields throws, and the catch below shows the
                        // toast.
                        datos = aux_fechaNacimiento.split("-");
                        nacimiento = datos[0] + "-" + datos[1];

                        datos = aux_fechaActual.split("-");
                        actual = datos[0] + "-" + datos[1];

                        if (nacimiento.equals(actual)) { //muestra cupcake
                            txtInfo.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R.drawable.torta), null, null);
                            txtInfo.setText(Html.fromHtml("<b>¡Esta persona está de cumpleaños!</b> <br>Que lo pases muy bien junto a tus seres queridos"));
                            txtInfo.setVisibility(View.VISIBLE);
                        } else {
                            txtInfo.setVisibility(View.INVISIBLE);
                        }

                    } else if (aux_metodo.trim().contains("aproximado")) { //muestra alerta
                        txtInfo.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R.drawable.aviso), null, null);
                        txtInfo.setText(Html.fromHtml("<b>Si esta persona es extranjera, entonces el cálculo no es válido.<br>"));
                        txtInfo.setVisibility(View.VISIBLE);
                    } else {
                        txtInfo.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }catch(Exception ex){
            // Any failure during lookup or display is printed and told to the user, and the screen
            // keeps what it already showed.
            ex.printStackTrace();
            Toast.makeText(this, "No fue posible obtener los datos, vuelva a intentarlo", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same check as MainActivity's: true when any network reported by getAllNetworkInfo is
     * CONNECTED.
     */
    public Boolean isOnlineNet(Context context) {

        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] redes = cm.getAllNetworkInfo();

        for (int i = 0; i < redes.length; i++) {

            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
            }
        }

        return connected;
    }

    @Override
    public void onBackPressed() {

        // super finishes this screen, and a new MainActivity is started, since the previous one
        // finished itself in cargarResultado.
        super.onBackPressed();

        Intent i = new Intent(resultadoNacimiento.this, MainActivity.class);
        startActivity(i);
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Sends the toolbar up arrow through the same path as the back key.
        onBackPressed();
        return true;
    }
}
