/*
 * Stand-in for the lookup service that the app asks for a person's birth data (the real service
 * is not part of this repository). Run from the project's root:
 *
 *   java stubs/servicio/ServicioPersona.java [port, 8080] [data file, stubs/servicio/personas.txt]
 *
 * GET /persona?rut=12.345.678-5 on 127.0.0.1 looks the RUT up (dots dropped, k upper-cased) in the
 * data file, one person a line: rut;nombre;fecha_nacimiento;metodo, dates dd-MM-yyyy. It answers
 * [{"status":true,"nombre":..,"metodo":..,"edad":"N años","fecha_nacimiento":..,"fecha_actual":..}]
 * with the age in whole years and today's date, or [{"status":false}] when the RUT is not there.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

public class ServicioPersona {

    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path datos = Path.of(args.length > 1 ? args[1] : "stubs/servicio/personas.txt");

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        server.createContext("/persona", exchange -> {
            String rut = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String par : query == null ? new String[0] : query.split("&")) {
                if (par.startsWith("rut=")) {
                    rut = URLDecoder.decode(par.substring(4), StandardCharsets.UTF_8);
                }
            }
            byte[] body = buscar(datos, rut.replace(".", "").toUpperCase()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Servicio en http://127.0.0.1:" + server.getAddress().getPort() + "/persona");
    }

    private static String buscar(Path datos, String rut) throws java.io.IOException {
        for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
            String[] campo = linea.split(";", -1);
            if (campo.length == 4 && campo[0].replace(".", "").toUpperCase().equals(rut)) {
                LocalDate hoy = LocalDate.now();
                LocalDate nacimiento = LocalDate.parse(campo[2], FECHA);
                return "[{\"status\":true,\"nombre\":" + texto(campo[1]) + ",\"metodo\":" + texto(campo[3])
                        + ",\"edad\":" + texto(Period.between(nacimiento, hoy).getYears() + " años")
                        + ",\"fecha_nacimiento\":" + texto(campo[2]) + ",\"fecha_actual\":" + texto(hoy.format(FECHA)) + "}]";
            }
        }
        return "[{\"status\":false}]";
    }

    private static String texto(String valor) {
        return "\"" + valor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
