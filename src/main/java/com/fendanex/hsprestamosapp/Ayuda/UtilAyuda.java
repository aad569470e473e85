/*
 * Static helpers for an Android lending app: time-stamped transaction and reference numbers,
 * conversion of date strings between SQL, SQLite and display patterns, number formatting, and
 * theme, keyboard, spinner and scroll helpers. Most date helpers go through the private getDate
 * overloads, which parse with one pattern, reformat with another and return an empty string when
 * parsing fails. getUsuarioConfiguracionDefault reads users and connection settings from a raw XML
 * resource and writes the matched user's connection into the "Config" shared preferences. The XML
 * export methods build payment and reference documents by string concatenation, reusing
 * getNumeroReferencia, getHora, getFechaSqlFormater and CaracteresReservadosXML.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.telephony.TelephonyManager;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fendanex.hsprestamosapp.Objetos.Conexion;
import com.fendanex.hsprestamosapp.Objetos.Pago;
import com.fendanex.hsprestamosapp.Objetos.Referencia;
import com.fendanex.hsprestamosapp.Objetos.Usuario;
import com.fendanex.hsprestamosapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UtilAyuda {

    /**
     * Builds a 19-digit number from the current time (14 digits) and the transaction number
     * zero-padded to 5 digits, so "42" adds "00042"; a non-numeric argument makes Integer.parseInt
     * throw, and values above 99999 add more than 5 digits.
     */
    public static String getNumeroTransaccion(String numeroTransaccion){
        Date fecha = new Date();
        SimpleDateFormat fechaFormateada = new SimpleDateFormat("yyyyMMddHHmmss");
        String numeroCaja = fechaFormateada.format(fecha);
        numeroCaja = numeroCaja + String.format(Locale.ENGLISH,"%05d", Integer.parseInt(numeroTransaccion));
        return numeroCaja;
    }

    /**
     * Same layout as the overload above, but the time part comes from FechaTransaccion in the
     * SQLite pattern; if that string does not parse, getDate returns "" and only the padded number
     * is left.
     */
    public static String getNumeroTransaccion(String numeroTransaccion, String FechaTransaccion){
        String numeroCaja = getDate(FechaTransaccion, "yyyyMMddHHmmss");
        numeroCaja = numeroCaja + String.format(Locale.ENGLISH,"%05d", Integer.parseInt(numeroTransaccion));
        return numeroCaja;
    }

    /**
     * Same as the two-argument getNumeroTransaccion, with the imei appended, so references from
     * different devices differ even when timestamp and number match; ConvertListPadosToXML uses
     * this for recibo_mobil.
     */
    public static String getNumeroReferencia(String numeroTransaccion, String FechaTransaccion, String imei){
        String referencia = getDate(FechaTransaccion, "yyyyMMddHHmmss");
        referencia = referencia + String.format(Locale.ENGLISH, "%05d", Integer.parseInt(numeroTransaccion));
        referencia += imei;
        return referencia;
    }

    /**
     * Unlike the other builders, the time part here keeps a space and colons ("yyyyMMdd
     * HH:mm:ss"), and refInicialFecha goes between it and the padded number.
     */
    public static String getNumeroReferencia(String numeroTransaccion,String refInicialFecha){
        Date fecha = new Date();
        SimpleDateFormat fechaFormateada = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        String numeroCaja = fechaFormateada.format(fecha);
        numeroCaja = numeroCaja + refInicialFecha + String.format(Locale.ENGLISH,"%05d", Integer.parseInt(numeroTransaccion));
        return numeroCaja;
    }

    public static String getFechaTimeSQL(){
        SimpleDateFormat fechaFormateada = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date fecha = new Date();
        return fechaFormateada.format(fecha);
    }

    public static String getFechaSQL(){
        // Produces the same 'T'-separated, millisecond pattern that getStringToDate and getDate
        // parse by default.
        SimpleDateFormat fechaFormateada = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date fecha = new Date();
        return fechaFormateada.format(fecha);
    }

    public static String getFechaSQLITE(){
        SimpleDateFormat fechaFormateada = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date fecha = new Date();
        return fechaFormateada.format(fecha);
    }

    /**
     * Formats the current time with any SimpleDateFormat pattern; an invalid pattern throws
     * IllegalArgumentException here.
     */
    public static String getFechaSQLITE(String format){
        SimpleDateFormat fechaFormateada = new SimpleDateFormat(format);
        Date fecha = new Date();
        return fechaFormateada.format(fecha);
    }

    /**
     * mes is zero-based, as Calendar.set expects (0 is January), unlike getFechaSQL(int,int,int)
     * which subtracts 1; hour and minute are set to zero, but seconds keep the current time's
     * value.
     */
    public static String getFechaSql(int dia, int mes, int anio){
        Calendar c = Calendar.getInstance();
        c.set(anio,mes,dia,0,0);
        Date d = c.getTime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /**
     * Same zero-based month as getFechaSql; the time of day is left as now, but only the date part
     * is formatted.
     */
    public static String getFechaSql2(int dia, int mes, int anio){
        Calendar c = Calendar.getInstance();
        c.set(anio,mes,dia);
        Date d = c.getTime();
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    /**
     * Zero-based month; seconds and milliseconds keep the current time's values, since only hour
     * and minute are set to zero.
     */
    public static String getFechaSqLite(int dia, int mes, int anio){
        Calendar c = Calendar.getInstance();
        c.set(anio,mes,dia,0,0);
        Date d = c.getTime();
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(d);
    }

    /**
     * 12-hour clock with an AM/PM marker in the device's default locale.
     */
    public static String getHoraTime(){
        SimpleDateFormat fechaFormateada = new SimpleDateFormat("hh:mm:ss a");
        Date fecha = new Date();
        return fechaFormateada.format(fecha);
    }

    /**
     * Scales by 10^Rpl, rounds half up to a whole number and scales back: Round(3.14159, 2) gives
     * 314.159, then 314, then 3.14.
     */
    public static double Round(double Rval, int Rpl) {
        double p = Math.pow(10,Rpl);
        Rval = Rval * p;
        double tmp = Math.round(Rval);
        return tmp/p;
    }

    /**
     * Locale.ENGLISH fixes comma grouping and a dot decimal, so 1234.5 becomes "1,234.50" whatever
     * the device locale.
     */
    public static String getFormattedNumber(Double numero){
        return String.format(Locale.ENGLISH, "%1$,.2f", numero);
    }

    public static String getFormattedNumberInt(int numero){
        return String.format(Locale.ENGLISH, "%1$,d", numero);
    }

    public static String getFormattedNumber(Double numero,Locale lc){
        return String.format(lc, "%1$,.2f", numero);
    }

    /**
     * Formats with a DecimalFormat pattern such as "#,##0.00"; an invalid pattern throws
     * IllegalArgumentException.
     */
    public static String CustomFormatNumber(String patron, double valor){
        DecimalFormat myFormatter = new DecimalFormat(patron);
        return myFormatter.format(valor);
    }

    /**
     * Expects the 'T'-separated SQLite pattern and returns "" when the input does not parse.
     */
    public static String getFechaCorta(String Fecha){
        return getDate(Fecha, "dd/MM/yyyy");
    }

    /**
     * Here format is the pattern used to parse Fecha; the output is always dd/MM/yyyy.
     */
    public static String getFechaCorta(String Fecha,String format){
        return getDate(Fecha, "dd/MM/yyyy", format);
    }
    public static String getFechaLarga(String Fecha){
        return getDate(Fecha, "dd/MM/yyyy hh:mm a", "yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    public static String getFechaSqliteFormat(String Fecha, String format){
        return getDate(Fecha, format, "yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    /**
     * Extracts the 12-hour time with an AM/PM marker from a SQLite timestamp;
     * ConvertListPadosToXML uses it for the hora attribute.
     */
    public static String getHora(String Fecha){
        return getDate(Fecha, "hh:mm:ss a", "yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    /**
     * Returns start minus end in whole days, truncated toward zero: an end 36 hours before the
     * start gives 1, an end after it gives a negative count; an unparseable dateFinal falls back
     * to now.
     */
    public static int getDiferenciasEnDias(Date dateInicio, String dateFinal){
        int milisegundosPorDia = 1000*60*60*24;
        dateInicio = getDateToFormatSqlite(dateInicio);
        Date dateFin = getStringToDate(dateFinal);
        return (int)((dateInicio.getTime() - dateFin.getTime())/milisegundosPorDia);
    }

    /**
     * Formats and parses back with the same millisecond pattern, so the result is normally the
     * same instant; the current time is returned only if that round trip fails.
     */
    public static Date getDateToFormatSqlite(Date date){
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        String fe = formatoFecha.format(date);
        try {
            date = formatoFecha.parse(fe);
        }catch (IllegalArgumentException | ParseException ex){
            date = new Date();
        }
        return date;
    }

    /**
     * On a parse failure this returns the current time, not null, so callers cannot tell a bad
     * string from "now".
     */
    public static Date getStringToDate(String date){
        Date fechaResult;
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            fechaResult = formatoFecha.parse(date);
        }catch (IllegalArgumentException | ParseException ex){
            fechaResult = new Date();
        }
        return fechaResult;
    }

    /**
     * Same fallback to the current time as above; an invalid format pattern is also caught,
     * because the SimpleDateFormat constructor throws IllegalArgumentException inside the try.
     */
    public static Date getStringToDate(String date, String format){
        Date fechaResult;
        SimpleDateFormat formatoFecha = new SimpleDateFormat(format);
        try {
            fechaResult = formatoFecha.parse(date);
        }catch (IllegalArgumentException | ParseException ex){
            fechaResult = new Date();
        }
        return fechaResult;
    }

    public static String getDateToString(Date date){
        String fechaResult;
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            fechaResult = formatoFecha.format(date);
        }catch (IllegalArgumentException ex){
            fechaResult = formatoFecha.format(new Date());
        }
        return fechaResult;
    }

    /**
     * Turns a space-separated SQL timestamp with milliseconds into the 'T'-separated SQLite
     * pattern; returns "" when the input does not match.
     */
    public static String getFechaSqliteFormater(String date) {
        String fechaResult= "";
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            Date fecha = formatoFecha.parse(date);

            SimpleDateFormat formatoFecha2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            fechaResult = formatoFecha2.format(fecha);
        } catch (IllegalArgumentException | ParseException ex) {}
        return fechaResult;
    }

    /**
     * Reduces a SQLite timestamp to an 8-digit yyyyMMdd string, as written in the fecha attribute
     * of the payment XML; "" when parsing fails.
     */
    public static String getFechaSqlFormater(String date) {
        String fechaResult= "";
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            Date fecha = formatoFecha.parse(date);

            SimpleDateFormat formatoFecha2 = new SimpleDateFormat("yyyyMMdd");
            fechaResult = formatoFecha2.format(fecha);
        } catch (IllegalArgumentException | ParseException ex) {}
        return fechaResult;
    }

    /**
     * Core of most date helpers: parses with the SQLite pattern, reformats with formato and
     * returns "" on any parse or pattern failure.
     */
    private static String getDate(String date, String formato){
        String fechaResult= "";
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            Date fecha = formatoFecha.parse(date);

            SimpleDateFormat formatoFecha2 = new SimpleDateFormat(formato);
            fechaResult = formatoFecha2.format(fecha);
        } catch (IllegalArgumentException | ParseException ex) {}
        return fechaResult;
    }

    /**
     * General form: parse is the input pattern and format the output pattern; both pattern errors
     * and parse errors give "".
     */
    private static String getDate(String date,String format, String parse){
        String fechaResult= "";
        SimpleDateFormat formatoFecha = new SimpleDateFormat(parse);
        try {
            Date fecha = formatoFecha.parse(date);

            SimpleDateFormat formatoFecha2 = new SimpleDateFormat(format);
            fechaResult = formatoFecha2.format(fecha);
        } catch (IllegalArgumentException | ParseException ex) {}
        return fechaResult;
    }

    /**
     * Here mes is one-based and converted for Calendar, so 1 means January; the time of day is not
     * used.
     */
    public static String getFechaSQL(int dia,int mes,int anio){
        Calendar fecha = Calendar.getInstance();
        fecha.set(anio, mes-1, dia);
        SimpleDateFormat fechaFormateada = new SimpleDateFormat("yyyy-MM-dd");
        return fechaFormateada.format(fecha.getTime());
    }

    /**
     * Creates noVeces NUL characters and replaces each with text: repeatString(3, "ab") gives
     * "ababab", 0 gives "", and a negative count throws NegativeArraySizeException.
     */
    public static String repeatString(int noVeces, String text){
        return new String(new char[noVeces]).replace("\0", text);
    }

    /**
     * Resolves a theme attribute, following references, and returns the resource id it points to;
     * the theme helpers below pass that id to getDrawable.
     */
    public static int getAttribute(Resources.Theme theme, int attr){
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    public static int getSelectableItemBackground(Resources.Theme theme){
        return getAttribute(theme, android.R.attr.selectableItemBackground);
    }

    public static int getActivatedBackground(Resources.Theme theme){
        return getAttribute(theme, android.R.attr.activatedBackgroundIndicator);
    }

    public  static Drawable getActivatedBackground(Context context){
        Drawable drawable;
        // From Lollipop on, the overload that takes a theme is used so theme attributes inside the
        // drawable resolve against the context's theme.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(getAttribute(context.getTheme(), android.R.attr.activatedBackgroundIndicator), context.getTheme());
        }else{

            drawable = context.getResources().getDrawable(getAttribute(context.getTheme(), android.R.attr.activatedBackgroundIndicator));
        }
        return drawable;
    }

    public  static Drawable getActivatedBackground(Context context, int att){
        Drawable drawable;
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(getAttribute(context.getTheme(), att), context.getTheme());
        }else{
            drawable = context.getResources().getDrawable(getAttribute(context.getTheme(), att));
        }
        return drawable;
    }

    /**
     * Any failure while loading or parsing the color list is swallowed and null is returned, so
     * callers must check for null.
     */
    public static ColorStateList getActivatedTextColor(Context context) {
        ColorStateList colorStateList  = null;
        try {
            XmlResourceParser colors = context.getResources().getXml(R.xml.textcolor_selected);
            colorStateList = ColorStateList.createFromXml(context.getResources(), colors);
        }
        catch (Exception e) {
        }
        return colorStateList;
    }

    public static ColorStateList getActivatedTextColor(Context context, int xml) {
        ColorStateList colorStateList  = null;
        try {
            XmlResourceParser colors = context.getResources().getXml(xml);
            colorStateList = ColorStateList.createFromXml(context.getResources(), colors);
        }
        catch (Exception e) {
        }
        return colorStateList;
    }

    /**
     * Returns null if the resource cannot be loaded, with the exception swallowed.
     */
    public static XmlResourceParser getXmlFromResource(Context context, int xml){
        XmlResourceParser xrp = null;
        try {
            xrp = context.getResources().getXml(xml);
        }
        catch (Exception e) {
        }
        return xrp;
    }

    /**
     * Namespace processing is turned off and the stream is left open because the returned parser
     * still reads from it; null comes back if the factory or parser cannot be created, and a
     * missing resource throws.
     */
    public static XmlPullParser getXmlFromRawResource(Context context, int xml){
        XmlPullParser parser = null;
        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();

            InputStream in_s = context.getResources().openRawResource(xml);
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in_s, null);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return parser;
    }

    /**
     * Looks up the user matching usuario and clave in the configuration_general raw XML and
     * returns it, or null when none matches.
     */
    public static Usuario getUsuarioConfiguracionDefault(Context context, String usuario, String clave) throws IOException, XmlPullParserException{
        Usuario pUsuario = null;
        String name;
        int eventType;

        XmlPullParser parser = UtilAyuda.getXmlFromRawResource(context,R.raw.configuracion_general);
        // The first nextTag moves onto the root element's start tag and the second onto its first
        // child, which the loop then handles.
        parser.nextTag();
        eventType =  parser.nextTag();

        List<Usuario> usuarios = new ArrayList<>();
        List<Conexion> conexiones = new ArrayList<>();
        Usuario item = new Usuario();
        Conexion conex = new Conexion();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                // Every start tag resets item and conex, but after a usuario element has been read
                // field by field the next tag is its own end tag, so the filled objects survive
                // until they are added there.
                case XmlPullParser.START_TAG:
                    item = new Usuario();
                    conex = new Conexion();
                    if (parser.getName().equalsIgnoreCase("usuario")) {
                        // Fields are read by position, not by name: each nextTag moves to the next
                        // child element and nextText reads its text, so the XML must list these 19
                        // user fields and then the 6 connection fields in exactly this order.
                        parser.nextTag();
                        item.setCodigo(parser.nextText());
                        parser.nextTag();
                        item.setUsuario(parser.nextText());
                        parser.nextTag();
                        item.setNombre(parser.nextText());
                        parser.nextTag();
                        item.setClave(parser.nextText());
                        parser.nextTag();
                        item.setCodigo_cajero(parser.nextText());
                        parser.nextTag();
                        item.setSucursal(parser.nextText());
                        parser.nextTag();
                        // Boolean.parseBoolean gives true only for "true", ignoring case; any
                        // other text, empty included, gives false.
                        item.setAdmin(Boolean.parseBoolean(parser.nextText()));
                        parser.nextTag();
                        item.setReimprimir(Boolean.parseBoolean(parser.nextText()));
                        parser.nextTag();
                        item.setCancelar(Boolean.parseBoolean(parser.nextText()));
                        parser.nextTag();
                        item.setImprimirnota(Boolean.parseBoolean(parser.nextText()));
                        parser.nextTag();
                        item.setImprimirbalance(Boolean.parseBoolean(parser.nextText()));
                        parser.nextTag();
                        item.setImprimirnotamovil(Boolean.parseBoolean(parser.nextText()));
                        parser.nextTag();
                        item.setEnviardatosauto(Boolean.parseBoolean(parser.nextText()));
                        parser.nextTag();
                        item.setFormatorecibo(parser.nextText());
                        parser.nextTag();
                        item.setEmpresa(parser.nextText());
                        parser.nextTag();
                        item.setRnc(parser.nextText());
                        parser.nextTag();
                        item.setDireccion(parser.nextText());
                        parser.nextTag();
                        item.setTelefono(parser.nextText());
                        parser.nextTag();
                        item.setTelefono2(parser.nextText());

                        parser.nextTag();
                        conex.setHostLocal(parser.nextText());
                        parser.nextTag();
                        conex.setHostRemoto(parser.nextText());
                        parser.nextTag();
                        conex.setPuerto(parser.nextText());
                        parser.nextTag();
                        conex.setUser(parser.nextText());
                        parser.nextTag();
                        conex.setPassword(parser.nextText());
                        parser.nextTag();
                        conex.setDatabase(parser.nextText());
                    }
                    break;
                // Users and connections are appended together, so index i in both lists belongs to
                // the same usuario element.
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("usuario")) {
                        usuarios.add(item);
                        conexiones.add(conex);
                    }
                    break;
            }
            eventType = parser.next();
        }


        for (int i = 0; i < usuarios.size(); i++) {
            item = usuarios.get(i);
            // The user name is compared ignoring case and the password exactly; the first match
            // wins.
            if (item.getUsuario().equalsIgnoreCase(usuario.toLowerCase()) && item.getClave().equals(clave)){
                Conexion c = conexiones.get(i);
                // Connection settings are written unless the user is an admin and "Config" already
                // holds etServerLocal, which keeps settings already saved on the device for
                // admins; in that skipped case the nine print flags are not set here.
                if (!(item.isAdmin() && context.getSharedPreferences("Config", Context.MODE_PRIVATE).contains("etServerLocal"))) {
                    SharedPreferences shared = context.getSharedPreferences("Config", context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("etServerLocal", c.getHostLocal());
                    editor.putString("etServerRemoto", c.getHostRemoto());
                    editor.putString("etPuerto", c.getPuerto());
                    editor.putString("etBaseDatos", c.getDatabase());
                    editor.putString("etUsuario", c.getUser());
                    editor.putString("etPassword", c.getPassword());
                    editor.apply();

                    item.setImprimir_capital(true);
                    item.setImprimir_interes(true);
                    item.setImprimir_comision(true);
                    item.setImprimir_seguros(true);
                    item.setImprimir_mora(true);
                    item.setImprimir_cargo(true);
                    item.setImprimir_cuotas_pagadas(true);
                    item.setImprimir_cuotas_pendiente(true);
                    item.setImprimir_cuotas_atraso(true);
                }

                pUsuario = usuarios.get(i);
                break;
            }
        }

        return pUsuario;
    }

    /**
     * Both strings are compared as yyyy-MM-dd dates; one that does not parse becomes the current
     * time through getStringToDate.
     */
    public static boolean getDate1MayorQueDate2(String date1, String date2){
        Date fecha1  = getStringToDate(date1, "yyyy-MM-dd");
        Date fecha2  = getStringToDate(date2, "yyyy-MM-dd");

        return fecha1.getTime() > fecha2.getTime();
    }

    public static boolean getDate1MayorIgualQueDate2(String date1, String date2){
        Date fecha1  = getStringToDate(date1, "yyyy-MM-dd");
        Date fecha2  = getStringToDate(date2, "yyyy-MM-dd");

        return fecha1.getTime() >= fecha2.getTime();
    }

    /**
     * The ampersand must be replaced first; otherwise the ampersands of the entities added by the
     * later replacements would be escaped again, turning "<" into "&amp;lt;" instead of "&lt;".
     */
    public static String CaracteresReservadosXML(String data) {
        data = data.replace("&", "&amp;");
        data = data.replace("<", "&lt;");
        data = data.replace(">", "&gt;");
        data = data.replace("\"", "&quot;");
        data = data.replace("'", "&apos;");

        return data;
    }

    /**
     * Builds an SQL condition with one group per word: with busqueda "nombre LIKE '%s%'" and valor
     * "juan  perez", runs of spaces collapse to one and the result is "(nombre LIKE 'juan%') AND
     * (nombre LIKE 'perez%')".
     */
    public static String GenerarBusquedaGlobal(String valor, String busqueda){
        String strQuery = "";
        if (valor != null && !valor.isEmpty()) {
            // A leading space survives the collapse and makes split return an empty first token,
            // so the first group is built with empty text.
            valor = valor.replaceAll(" +", " ");
            String[] tokens = valor.split(" ");
            for (int i = 0; i<tokens.length; i++) {
                // Escape quotes for the SQL literal and keep the token literal in the replacement
                String token = Matcher.quoteReplacement(tokens[i].replace("'", "''"));
                if (i == 0) {
                    // replaceAll substitutes every "%s" in busqueda, so a template may use the
                    // token in several columns.
                    strQuery = "(" + busqueda.replaceAll("%s", token) + ")";
                } else {
                    strQuery = strQuery + " AND (" + busqueda.replaceAll("%s", token) + ")";
                }
            }
        }else{
            // With a null or empty valor, String.format fills %s with "null" or "", and any other
            // format sequence in busqueda is interpreted too.
            strQuery = String.format(busqueda, valor);
        }
        return strQuery;
    }

    /**
     * Returns "" for an empty list rather than an empty ROOT document; otherwise each payment
     * becomes one pago element whose data is held only in attributes.
     */
    public static String ConvertListPadosToXML(ArrayList<Pago> listaPagos, GlobarVariableDatos vglobales){
        if (listaPagos.size() <= 0)
            return "";
        String xmlpg = "<?xml version = \"1.0\" encoding=\"Windows-1252\" standalone=\"yes\"?><ROOT>";

        for (Pago pago: listaPagos) {
            xmlpg = xmlpg + "<pago  ";

            //Incluyendo atributos
            xmlpg = xmlpg + "id=\"" + pago.getPago() + "\" ";
            xmlpg = xmlpg + "prestamo=\"" + pago.getPrestamo() + "\" ";
            xmlpg = xmlpg + "fecha=\"" + getFechaSqlFormater(pago.getFecha()) + "\" ";
            xmlpg = xmlpg + "funcion_pago=\"" + pago.getFuncion_pago() + "\" ";
            xmlpg = xmlpg + "efectivo=\"" + pago.getEfectivo() + "\" ";
            xmlpg = xmlpg + "cheque=\"" + pago.getCheque() + "\" ";
            xmlpg = xmlpg + "usuario=\"" + pago.getCodigo_usuario() + "\" ";
            // The payment id is also the number padded into the reference, so getPago must hold
            // digits or Integer.parseInt throws here.
            xmlpg = xmlpg + "recibo_mobil=\"" + UtilAyuda.getNumeroReferencia(pago.getPago(), pago.getFecha(), vglobales.getImei()) + "\" ";
            xmlpg = xmlpg + "cargo=\"" + pago.getCargo() + "\" ";
            xmlpg = xmlpg + "mora=\"" + pago.getMora() + "\" ";
            xmlpg = xmlpg + "seguro=\"" + pago.getSeguro() + "\" ";
            xmlpg = xmlpg + "comision=\"" + pago.getComision() + "\" ";
            xmlpg = xmlpg + "interes=\"" + pago.getInteres() + "\" ";
            xmlpg = xmlpg + "capital=\"" + pago.getCapital() + "\" ";
            xmlpg = xmlpg + "hora=\"" + UtilAyuda.getHora(pago.getFecha()) + "\">";

            xmlpg = xmlpg + "</pago>";
        }

        xmlpg = xmlpg + "</ROOT>";
        return xmlpg;
    }

    /**
     * Same layout as the payment export; the free-text fields nombre, direccion, apodo and trabajo
     * are escaped through CaracteresReservadosXML before being written into attributes.
     */
    public static String ConvertListRefrenciasToXML(ArrayList<Referencia> listaReferencia){
        if (listaReferencia.size() <= 0)
            return "";
        String xmlpg = "<?xml version = \"1.0\" encoding=\"Windows-1252\" standalone=\"yes\"?><ROOT>";

        for (Referencia refn: listaReferencia) {
            xmlpg = xmlpg + "<referencias  ";

            //Incluyendo atributos
            xmlpg = xmlpg + "solicitud=\"" + refn.getSolicitud() + "\" ";
            xmlpg = xmlpg + "nombre=\"" + UtilAyuda.CaracteresReservadosXML(refn.getNombre()) + "\" ";
            xmlpg = xmlpg + "sexo=\"" + refn.getSexo() + "\" ";
            xmlpg = xmlpg + "telefono=\"" + refn.getTelefono() + "\" ";
            xmlpg = xmlpg + "parentesco=\"" + refn.getParentesco() + "\" ";
            xmlpg = xmlpg + "direccion=\"" + UtilAyuda.CaracteresReservadosXML(refn.getDireccion()) + "\" ";
            xmlpg = xmlpg + "apodo=\"" + UtilAyuda.CaracteresReservadosXML(refn.getApodo()) + "\" ";
            xmlpg = xmlpg + "trabajo=\"" + UtilAyuda.CaracteresReservadosXML(refn.getTrabajo()) + "\">";

            xmlpg = xmlpg + "</referencias>";
        }

        xmlpg = xmlpg + "</ROOT>";
        return xmlpg;
    }

    /**
     * Without READ_PHONE_STATE this asks for it and returns "" at once, so the caller must call
     * again after the permission result; context must then be an Activity, or the cast throws.
     */
    public static String getIdDispositivo(Context context){
        int rq = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        String res = "";
        if (rq != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 10);
            return  res;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            res = telephonyManager.getDeviceId();
        // When the telephony id is null or empty, the Settings.Secure ANDROID_ID is used instead.
        if (res == null || res.length() == 0)
           res = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return res;
    }

    public static boolean OcultarTeclado(View view){
        return OcultarTeclado(view.getContext(), view);
    }

    public static boolean OcultarTeclado(Activity activity){
        return OcultarTeclado(activity, null);
    }

    /**
     * With no view given, the focused view of an Activity context is used; returns false when
     * nothing is focused or no input method service exists, otherwise the result of
     * hideSoftInputFromWindow.
     */
    private static boolean OcultarTeclado(Context context, View view){
        if (view == null && context != null && context instanceof Activity)
            view = ((Activity)context).getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * Fills a spinner from a cursor query and, when columSeleccion is given, preselects an item
     * from that column's value.
     */
    public static void CargarSpinner(Spinner spinCrear, AdapterView.OnItemSelectedListener selectedListener,
                                     DataBaseSqliteSingleton dataBaseSqlite, String tabla,
                                     String columTexto, String condicion, String columId, String columSeleccion){
        dataBaseSqlite.open();
        // The expression passed as tabla is aliased to _id, the column name SimpleCursorAdapter
        // needs and that setIndexSpinner matches against; the text, id and selection columns
        // follow as one comma-joined entry.
        Cursor cur = dataBaseSqlite.getData(new String[]{
                        tabla + " AS _id",
                        columTexto + ((columId != null && !columId.isEmpty()) ? "," + columId: "")  + ((columSeleccion != null && !columSeleccion.isEmpty()) ? "," + columSeleccion: "")
                },condicion,null,null);

        // FLAG_REGISTER_CONTENT_OBSERVER lets the adapter be notified when the cursor's content
        // changes.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(spinCrear.getContext(),android.R.layout.simple_spinner_dropdown_item,cur,new String[]{columTexto}, new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        spinCrear.setAdapter(adapter);
        spinCrear.setOnItemSelectedListener(selectedListener);
        dataBaseSqlite.close();

        // The selection value is read from the cursor's current row and matched against the _id
        // values of the spinner items.
        if (columSeleccion != null && !columSeleccion.isEmpty())
            if (cur.getCount() > 0)
                UtilAyuda.setIndexSpinner(spinCrear, cur.getString(cur.getColumnIndex(columSeleccion)));

    }

    /**
     * Expects cursor-backed items; the first row whose _id equals idValue, ignoring case, is
     * selected, and any exception is printed and leaves the selection unchanged.
     */
    public static void setIndexSpinner(Spinner spinner, String idValue){
        try {
            Cursor dt;
            for (int i = 0; i < spinner.getCount(); i++) {
                dt = ((Cursor) spinner.getItemAtPosition(i));
                if (dt.getString(dt.getColumnIndex("_id")).equalsIgnoreCase(idValue)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Expects String items; a non-String item raises ClassCastException, which is caught and
     * printed.
     */
    public static void setIndexSpinnerString(Spinner spinner, String strValues){
        try {
            for (int i = 0; i < spinner.getCount(); i++) {
                if ( ((String)spinner.getItemAtPosition(i)).equalsIgnoreCase(strValues)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Searches the view tree depth first, adding each child's getY to its parent's offset, so the
     * result is the target's vertical position relative to startView; -1 means it was not found
     * below startView.
     */
    private static int findYPositionInView(View startView, View rootView, int yOffset){
        if (startView == rootView)
            return yOffset; // base case
        if (startView instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) startView;
            for (int i = 0; i < parentView.getChildCount(); i++) {
                View childView = parentView.getChildAt(i);
                int absoluteChildYPosition = yOffset + (int)childView.getY();
                int yPos = findYPositionInView(childView, rootView, absoluteChildYPosition);
                if (yPos != -1)
                    return yPos;
            }
        }
        return -1;
    }

    /**
     * Animates scrollY from its current value to the target's offset; if view is not inside scroll
     * the offset is -1.
     */
    public static void setScrollToView(final ViewGroup scroll, final View view, long miliseconds){
        int y = findYPositionInView(scroll, view, 0);
        ObjectAnimator.ofInt(scroll, "scrollY", scroll.getScrollY(), y).setDuration(miliseconds).start();
    }

    public static void setScrollToY(ViewGroup scroll, int y, long miliseconds){
        ObjectAnimator.ofInt(scroll, "scrollY", scroll.getScrollY(), y).setDuration(miliseconds).start();
    }

    /**
     * Only EditText views are handled; posting the request delays it until the view's queued work
     * has run, by which time the view can receive input.
     */
    public static void showTeclado(final View view) {
        if (view instanceof EditText) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                }
            });
        }
    }

    /**
     * Inserts a hyphen before the last typed character when the text reaches 4 or 12 characters,
     * giving a 3-7-1 layout: "0011" becomes "001-1" and "001-12345678" becomes "001-1234567-8".
     */
    public static String formatCedula(final EditText edit, String str){
        if (!str.isEmpty() && !str.endsWith("-")
                && (str.length() == 4 || str.length() == 12)){
            // After the insertion the length is 5 or 13, so when setText triggers a text watcher
            // that calls this method again, no second hyphen is added.
            str = str.substring(0,str.length() - 1) + "-" + str.substring(str.length() - 1, str.length());
            edit.setText(str);
            edit.setSelection(str.length()); //Moves the cursor to the end
        }
        return str;
    }

    /**
     * Same hyphen insertion at 4 and 8 characters, giving a 3-3-4 layout: "8091" becomes "809-1"
     * and "809-5551" becomes "809-555-1".
     */
    public static String formatTelefono(final EditText edit,String str){
        if (!str.isEmpty() && !str.endsWith("-")
                && (str.length() == 4 || str.length() == 8)){
            str = str.substring(0,str.length() - 1) + "-" + str.substring(str.length() - 1, str.length());
            edit.setText(str);
            edit.setSelection(str.length()); //Moves the cursor to the end
        }
        return str;
    }

    /**
     * Collects the checked items in position order; the cast is unchecked, so T must match the
     * adapter's item type or the error appears where the caller uses the list.
     */
    public static <T> ArrayList<T> getCheckedItemsListView(ListView listView){
        ArrayList<T> tList = new ArrayList<>();

        if (listView == null)
            return tList;

        SparseBooleanArray selecteds = listView.getCheckedItemPositions();
        int cantL = listView.getCount();
        for (int i = 0; i < cantL; i++) {
            if(selecteds.get(i)) {
                tList.add((T) listView.getItemAtPosition(i));
            }
        }

        return tList;
    }
}
