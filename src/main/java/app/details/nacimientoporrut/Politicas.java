/*
 * Shows the privacy policy as HTML, converted to styled text in a TextView, under the shared
 * toolbar menu with a banner ad. The Home menu item and the back key both lead to MainActivity.
 */
package app.details.nacimientoporrut;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Politicas extends AppCompatActivity {

    private AdView mAdView;
    private static final int READ_PHONE_STATE = 1;
    private  InterstitialAd interstitialAd;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Starts MainActivity; the Politicas item falls to the default branch, since this
            // screen is already open.
            case R.id.Home:
                Intent i = new Intent(Politicas.this, MainActivity.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_politicas);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);


        // Same banner setup as the other screens, and the ad that loads is the layout's adView.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        final AdRequest bannerRequest = new AdRequest.Builder().build();
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(bannerRequest);

        TextView txtPoliticas = findViewById(R.id.txtPoliticas);

        // The whole policy is kept as one HTML string; Html.fromHtml below turns its headings,
        // paragraphs and bold tags into styled text for the TextView.
        String textString = "<h2><strong>Políticas de privacidad</strong></h2><h3>Quiénes somos</h3>\n<label>" +
                "AppTaller es un desarrollador independiente dedicado a la creación de aplicaciones móviles que brindan soluciones a problemáticas de la vida cotidiana." +
                "</label>\n\n<h3>¿Con quién compartimos estos datos?<h3>" +
                "\n<p>Los datos son ofrecidos de manera libre para todos aquellos usuarios que descarguen la aplicación.</p>\n" +
                "\n<h3>¿De dónde nace la información?</h3>\n<p>" +
                "<span style=\"font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, Oxygen-Sans, Ubuntu, Cantarell, 'Helvetica Neue', sans-serif;\">" +
                "Los resultados son producto a la colección de datos públicos disponibles en el país. No proporcionamos un almacenamiento de datos privados, aunque ofrecemos la posibilidad de que no sean expuestos en la aplicación (mediante una solicitud por correo electrónico)." +
                "</span>\n</p>";



        txtPoliticas.setText(Html.fromHtml(textString));
    }

    @Override
    public void onBackPressed() {

        // super finishes this screen, and MainActivity is then also started explicitly, so back
        // always ends on the main form.
        super.onBackPressed();

        Intent i = new Intent(Politicas.this, MainActivity.class);
        startActivity(i);
    }
}
