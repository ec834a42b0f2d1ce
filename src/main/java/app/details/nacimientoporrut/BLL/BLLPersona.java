package app.details.nacimientoporrut.BLL;

import android.os.StrictMode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.details.nacimientoporrut.DTO.DTOPersona;

/**
 * Asks the lookup service for a person's birth data by RUT.
 */
public class BLLPersona {

    // Address of the lookup service; stubs/servicio answers here by default.
    public static String urlServicio = "http://localhost:8080/persona";

    /**
     * Runs on the calling thread: the result screen calls it from a timer tick and reads the list
     * in the same tick. Each element of the JSON array that the service answers becomes one
     * DTOPersona.
     */
    public List<DTOPersona> buscarPersona(DTOPersona persona) throws Exception {

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        URL url = new URL(urlServicio + "?rut=" + URLEncoder.encode(persona.getRut(), "UTF-8"));
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
        try (InputStream in = conexion.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                respuesta.write(buffer, 0, n);
            }
        } finally {
            conexion.disconnect();
        }

        JSONArray datos = new JSONArray(respuesta.toString("UTF-8"));
        List<DTOPersona> lista = new ArrayList<>();
        for (int i = 0; i < datos.length(); i++) {
            JSONObject o = datos.getJSONObject(i);
            DTOPersona dto = new DTOPersona();
            dto.setRut(persona.getRut());
            dto.setStatus(o.getBoolean("status"));
            dto.setNombre(o.optString("nombre"));
            dto.setMetodo(o.optString("metodo"));
            dto.setEdad(o.optString("edad"));
            dto.setFecha_nacimiento(o.optString("fecha_nacimiento"));
            dto.setFecha_actual(o.optString("fecha_actual"));
            lista.add(dto);
        }
        return lista;
    }
}
