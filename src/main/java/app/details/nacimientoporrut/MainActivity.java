/*
 * Main form where the user types a RUT, sees it reformatted as they type, and can start a lookup
 * only once its check digit is valid. Each edit passes the text through FormatearRUT into the
 * testRUT view and checks that formatted text with validarRut, and together these turn the
 * Consultar button on or off. A click shows the interstitial ad when one is already loaded;
 * cargarResultado then runs either at once or from the ad's close callback. It sends testRUT's
 * text to resultadoNacimiento and finishes this screen. A message that another screen sends in the
 * txtMensaje extra is shown in a dialog when this screen is created.
 */
package app.details.nacimientoporrut;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    private AdView mAdView;
    /**
     * Loaded once in onCreate; its listener calls cargarResultado when the ad closes, so showing
     * the ad delays the lookup but does not replace it.
     */
    private InterstitialAd interstitialAd;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same menu resource as Politicas; each screen handles only the items that matter
        // to it.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // This screen does not finish here, so it stays beneath the policy screen on the back
            // stack.
            case R.id.Politicas:
                Intent i = new Intent(MainActivity.this, Politicas.class);
                startActivity(i);
                return true;
            // Consumed without action because this screen is already the home screen.
            case R.id.Home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All setup runs in one try block, so an exception at any step skips every step after it
        // and is silently ignored.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            Toolbar myToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(myToolbar);


            /**************** BANNER ****************/
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            final AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
            final AdRequest bannerRequest = new AdRequest.Builder().build();
            // The banner that loads is the adView declared in the layout.
            mAdView = findViewById(R.id.adView);
            mAdView.loadAd(bannerRequest);

            /**************** BANNER ****************/

            /**************** INTERSTICIALS ****************/
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
            final AdRequest interstitialRequest = new AdRequest.Builder().build();
            // Requested early so it may be ready by the time the button is pressed; a click shows
            // it only if isLoaded() is already true.
            interstitialAd.loadAd(interstitialRequest);

            final EditText txtGetRUT = findViewById(R.id.txtgetRUT);
            final TextView txtMensaje = findViewById(R.id.txtMensaje);
            final TextView TestRUT = findViewById(R.id.testRUT);
            // With no extra this is null, so mensaje.length() throws inside showMensaje and its
            // catch means no dialog appears.
            String aux = getIntent().getStringExtra("txtMensaje");
            showMensaje(aux);

            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdOpened() {
                }

                // Runs after the user closes the interstitial. The network is checked again
                // because time may have passed while the ad was up.
                @Override
                public void onAdClosed() {
                    if (isOnlineNet(MainActivity.this)) {
                        cargarResultado();
                    } else {
                        Toast.makeText(getApplicationContext(), "NO HAY CONEXIÓN A INTERNET", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            /**************** INTERSTICIALS ****************/

            final Button btnConsultar = findViewById(R.id.btnConsultar);

            txtGetRUT.setMovementMethod(null);
            // Returning false from onCreateActionMode stops the selection action bar from
            // starting, so copy, cut and paste are not offered on the RUT field.
            txtGetRUT.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {

                }
            });
            txtGetRUT.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {

                    String aux = txtGetRUT.getText().toString().trim();
                    String auxFormatoRUT = "";

                    // Blank input skips formatting and leaves testRUT empty, because FormatearRUT
                    // would otherwise take a substring of an empty string.
                    if (!aux.equals("")) { // not blank
                        auxFormatoRUT = FormatearRUT(aux).trim();
                    }

                    // cargarResultado later reads testRUT, so the lookup receives this formatted
                    // form and not the raw typed text.
                    TestRUT.setText(auxFormatoRUT);

                    // Counts the raw text, dots and dashes included. For example, "1234567"
                    // reaches the check-digit test, while "123-4" keeps the error hidden and the
                    // button disabled.
                    if (txtGetRUT.getText().length() >= 7) {
                        if (validarRut(auxFormatoRUT)) {
                            txtMensaje.setVisibility(View.INVISIBLE);
                            btnConsultar.setEnabled(true);
                        } else {
                            txtMensaje.setVisibility(View.VISIBLE);
                            btnConsultar.setEnabled(false);
                        }
                    } else {
                        txtMensaje.setVisibility(View.INVISIBLE);
                        btnConsultar.setEnabled(false);
                    }
                }

                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
            });

            btnConsultar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When an ad is ready, the lookup waits for onAdClosed; otherwise it runs
                    // straight away.
                    if (isOnlineNet(MainActivity.this)) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            cargarResultado();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "NO HAY CONEXIÓN A INTERNET", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }catch (Exception ex){
        }

    }

    /**
     * Sends the formatted RUT shown in testRUT to the result screen, after hiding the keyboard and
     * checking the network once more.
     */
    public void cargarResultado(){

        TextView TestRUT = findViewById(R.id.testRUT);
        String testRUT = String.valueOf(TestRUT.getText()).trim();

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        if (isOnlineNet(MainActivity.this)) {

            Intent i = new Intent(MainActivity.this, resultadoNacimiento.class);
            // The no-animation flag and overridePendingTransition(0, 0) make the switch instant.
            // finish() removes this screen, so resultadoNacimiento has to start MainActivity again
            // when the user goes back.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("txtGetRUT", testRUT);

            overridePendingTransition(0, 0);
            startActivity(i);
            finish();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "NO HAY CONEXIÓN A INTERNET", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog with an Ok button that cannot be dismissed otherwise. An empty message shows
     * nothing, and any exception, such as from a null message, is swallowed.
     */
    public void showMensaje(String mensaje) {

        try {
            if (mensaje.length() > 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                builder.setCancelable(false);
                builder.setMessage(mensaje);
                builder.setTitle("Alerta");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the RUT as dotted groups of three, with a dash before the last character:
     * "123456785" becomes "12.345.678-5". Input that is empty after removing dots and dashes
     * gives an empty string.
     */
    public String FormatearRUT(String strRUT) {

        strRUT = strRUT.replace(".", "");
        strRUT = strRUT.replace("-", "");
        if (strRUT.isEmpty()) {
            return "";
        }

        String formatRUT = "-" + strRUT.substring(strRUT.length() - 1, strRUT.length());
        int x = 0;

        // Walks left from the digit before the check digit, and x counts digits since the last
        // dot. For "1234567": "-7", then "456-7", and at x == 3 with i = 3 a dot gives ".456-7",
        // ending as "123.456-7".
        for (int i = strRUT.length() - 2; i >= 0; i--) {
            formatRUT = strRUT.substring(i, i + 1) + formatRUT;
            x++;

            // The i != 0 guard stops a leading dot when the digit count is a multiple of three;
            // for example, "1234" gives "123-4", not ".123-4".
            if (x == 3 && i != 0) {
                formatRUT = "." + formatRUT;
                x = 0;
            }
        }
        return formatRUT;
    }

    /**
     * Returns true when any network from getAllNetworkInfo is CONNECTED. The loop keeps going
     * after a match, but the result stays true.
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

    public static boolean validarRut(String rut) {
        boolean validacion = false;
        try {
            rut = rut.toUpperCase();
            rut = rut.replace(".", "");
            rut = rut.replace("-", "");
            // Every character except the last must parse as an int. A single character gives ""
            // and throws NumberFormatException, and an empty string makes substring throw; both
            // cases return false.
            int rutAux = Integer.parseInt(rut.substring(0, rut.length() - 1));

            char dv = rut.charAt(rut.length() - 1);

            // Modulo 11 check digit; 'K' stands for a remainder of 10
            int m = 0, s = 1;
            // Takes digits from the right with weights 9, 8, 7, 6, 5, 4 that repeat. For 12345678
            // with '5', s runs 7, 8, 6, 3, 1, 2, 9, 6.
            for (; rutAux != 0; rutAux /= 10) {
                s = (s + rutAux % 10 * (9 - m++ % 6)) % 11;
            }
            // An s from 1 to 10 maps to '0' to '9' (s + 47), and s = 0 maps to 'K'. For example, s
            // = 6 gives '5', so "12.345.678-5" passes, and toUpperCase lets a lowercase k match.
            if (dv == (char) (s != 0 ? s + 47 : 75)) {
                validacion = true;
            }

        } catch (java.lang.NumberFormatException e) {
        } catch (Exception e) {
        }
        return validacion;

    }

    public void onBackPressed() {

        super.onBackPressed();
        // super finishes this activity, and moveTaskToBack then sends the whole task to the
        // background.
        moveTaskToBack(true);

    }
}
