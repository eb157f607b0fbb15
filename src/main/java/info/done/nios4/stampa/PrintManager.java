/*
 * Turns a JSON print template into an HTML page filled with database records, shows it in a
 * WebView, and prints it or saves it as a PDF. The template's sql_list becomes PrintQuery objects.
 * In its five HTML blocks, each link holding escaped JSON becomes a formatted field value and each
 * img with a field attribute gets a src, once per row for the detail block. Query rows and field
 * metadata are cached on this object, and images met while compiling gather in requiredFiles for
 * download. Calls run createWithTemplate, optionally initTemporaryDatabase, then preview or print;
 * sendToPrinter needs preview's WebView.
 */
package info.done.nios4.stampa;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.print.PDFUtils;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.Database;
import info.done.nios4.utils.io.Base64Utils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PrintManager {

    /**
     * getPrintManagerConfig copies this and every other static final primitive or String field,
     * private ones included, by name into the page's CONFIG JSON. Renaming or retyping any of
     * these constants changes what the page script receives.
     */
    public static final int    PRINT_DPI             = 600;
    public static final String PRINT_MIME_TYPE       = "text/html; charset=utf-8";
    public static final String PDF_MIME_TYPE         = "application/pdf";
    public static final String PRINT_CHARSET         = "utf-8";
    /**
     * ASSETS_PATH is the asset folder holding the page templates. ASSETS_URL is the base URL given
     * to the WebView, so relative paths in the page resolve inside that folder.
     */
    public static final String ASSETS_PATH           = "print/";
    public static final String ASSETS_URL            = "file:///android_asset/" + ASSETS_PATH;
    /**
     * Name under which the object carrying the ready callback is exposed to page JavaScript in
     * preview.
     */
    private static final String JS_INTERFACE_NAME    = "JS_INTERFACE";
    /**
     * Ids given to the div that replaces each block's body. Compiled detail rows get detailLine
     * followed by an underscore and the row number.
     */
    private static final String BLOCK_REPORT_HEADER_ID = "reportHeader";
    private static final String BLOCK_REPORT_FOOTER_ID = "reportFooter";
    private static final String BLOCK_PAGE_HEADER_ID   = "pageHeader";
    private static final String BLOCK_PAGE_FOOTER_ID   = "pageFooter";
    private static final String BLOCK_DETAIL_LINE_ID   = "detailLine";
    /**
     * Keys read from the JSON embedded in a template link or img field attribute: query id,
     * 1-based record index, table name, field name, field type, field parameters and hide-zero
     * flag.
     */
    private static final String HREF_SQL_ID          = "ID";
    private static final String HREF_SQL_INDEX       = "IR";
    private static final String HREF_NOME_TABELLA    = "NT";
    private static final String HREF_NOME_CAMPO      = "NC";
    private static final String HREF_TIPO_CAMPO      = "TC";
    private static final String HREF_PARAMETRI_CAMPO = "MS";
    private static final String HREF_HIDE_ZERO       = "QV";
    /**
     * Group 1 is the href value holding the escaped JSON and group 2 is the link text. The whole
     * anchor, text included, is what gets replaced.
     */
    private static final Pattern A_HREF_PATTERN = Pattern.compile("<[ ]*?a\\b.*?\\bhref[ ]*?=[ ]*?\"(.*?)\"[ ]*?>(.*?)<[ ]*?/[ ]*?a[ ]*?>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Group 1 spans the whole field attribute, which compileHTMLImages swaps for class and src
     * attributes. Group 2 is its quoted JSON value.
     */
    private static final Pattern IMG_FIELD_PATTERN = Pattern.compile("<[ ]*?img\\b.*?\\b(field[ ]*?=[ ]*?\"([^\"]*?)\").*?/[ ]*?>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Field names wrapped in angle brackets are special. Only the print-date one is filled here;
     * the others become empty spans tagged with data-nc for the page to fill.
     */
    private static final String HREF_NC_CURRENT_PAGE     = "<p>";
    private static final String HREF_NC_TOTAL_PAGES      = "<P>";
    private static final String HREF_NC_PRINT_DATE       = "<D>";
    private final Context          context;
    private final Syncone          syncone;
    private final SynconeFileManager fileManager;
    /**
     * Collects image files referenced while compiling without embedded images. preview downloads
     * them before it loads the page.
     */
    private PrintRequiredFiles requiredFiles;
    /**
     * Set by initTemporaryDatabase. While it is null, every query reads from the main database.
     */
    private Syncone synconeTemporary = null;
    private JSONObject template = null;
    private PrintTemplateFormat format = null;
    private String documentTitle = null;
    /**
     * PrintQuery objects keyed by their id. Each one also holds its own cached result rows.
     */
    private Map<String, PrintQuery> queries = new HashMap<>();
    /**
     * so_fields rows keyed first by table name and then by fieldname, filled lazily by infoCampo.
     */
    private Map<String, Map<String, ContentValues>> infoCampoBuffer = new HashMap<>();
    private WebView webView = null;
    /**
     * Length reported by the page through the ready callback. It stays zero until then and serves
     * as the page height for continuous formats.
     */
    private int printTotalLength = 0;
    /**
     * Set by cancel and checked before each callback, so nothing reaches the caller afterwards.
     */
    private boolean canceled = false;
    /**
     * When set, preview renders these HTML fragments, each in its own div, instead of compiling
     * the template.
     */
    private List<String> multiHtml = null;
    private Operazionale.DataSource dataSource;
    //  Metodi
    // ████████████████████████████████████████████████████████████████████████████████████
    // Inizializzazione
    protected PrintManager(Context context, Syncone syncone, SynconeFileManager fileManager, Operazionale.DataSource dataSource) {
        this.context = context;
        this.syncone = syncone;
        this.fileManager = fileManager;
        this.dataSource = dataSource;
        this.requiredFiles = new PrintRequiredFiles(context, fileManager);
    }
    /**
     * The constructor is protected, so this factory is the public entry point. A template without
     * sql_list makes loadPrintTemplate throw JSONException.
     */
    public static PrintManager createWithTemplate(Context context, Syncone syncone, SynconeFileManager fileManager, JSONObject template, Operazionale.DataSource dataSource) throws Exception {
        PrintManager printManager = new PrintManager(context, syncone, fileManager, dataSource);
        printManager.loadPrintTemplate(template);
        return printManager;
    }
    // ------------------------------------------------------------------------------------
    // Inizializzazione dei dati relativi al template JSON
    private void loadPrintTemplate(JSONObject template) throws JSONException {
        this.template = template;
        // The format parsed from the same template drives getPrintAttributes and the PAGE_FORMAT
        // entry of the page config.
        this.format = new PrintTemplateFormat(template, context);
        // Each sql_list entry that PrintQuery.fromJSON turns into a non-null query is stored under
        // its id. A later entry with the same id replaces an earlier one.
        JSONArray sqlList = this.template.getJSONArray("sql_list");
        for (int q = 0; q < sqlList.length(); ++q) {
            PrintQuery query = PrintQuery.fromJSON(context, sqlList.getJSONObject(q), this.dataSource);
            if (query != null) {
                this.queries.put(query.id, query);
            }
        }
    }
    // ------------------------------------------------------------------------------------
    // Creo una copia temporanea delle tabelle usate dalle query
    public void initTemporaryDatabase() {
        //  Creo il database temporaneo
        Database temporaryDatabase = new Database();
        temporaryDatabase.name = "print-temporary";
        temporaryDatabase.local = true;
        this.synconeTemporary = new Syncone(this.context, temporaryDatabase);
        // The database file is deleted before use, so rows from an earlier print are not mixed in.
        // The file name comes from the Syncone built on the fixed name print-temporary.
        this.context.deleteDatabase(this.synconeTemporary.getDatabaseFileName());
        // Closing at the end is tied to the boolean each openDatabase call returns: a database is
        // closed only when its own call returned true.
        boolean wasOpen = this.syncone.openDatabase();
        boolean wasOpenScratch = this.synconeTemporary.openDatabase();
        // Several copy queries may share a table. The schema and metadata are copied once per
        // table name, while the rows of every such query are copied.
        Set<String> copiedTables = new HashSet<>();
        for (PrintQuery query : this.queries.values()) {
            if (query.copy) {
                if (!copiedTables.contains(query.table)) {
                    //  Definisco la tabella
                    Collection<ContentValues> fields = this.syncone.tableInfo(query.table).values();
                    // tableInfo yields one ContentValues per column with name, type, notnull,
                    // dflt_value and pk. When it is empty, no CREATE TABLE is issued.
                    if (!fields.isEmpty()) {
                        // Take columns id INTEGER with notnull 1 and pk 1, and name TEXT with
                        // notnull 0. The loop appends `id` INTEGER NOT NULL PRIMARY KEY and then
                        // `name` TEXT NULL, each on a new line and followed by a comma.
                        String createTableStatement = "CREATE TABLE `" + query.table + "` ( ";
                        for (ContentValues pragma : fields) {
                            //  Aggiungo il campo
                            createTableStatement += "\n";
                            createTableStatement += "`" + pragma.getAsString("name") + "` ";
                            createTableStatement += pragma.getAsString("type") + " ";
                            //  Vincoli
                            if (pragma.containsKey("notnull")) {
                                String checkNotNull = pragma.getAsString("notnull");
                                createTableStatement += checkNotNull.equals("1") ? "NOT NULL " : "NULL ";
                            }
                            if (pragma.containsKey("dflt_value")) {
                                createTableStatement += "DEFAULT " + pragma.getAsString("dflt_value") + " ";
                            }
                            if (pragma.containsKey("pk")) {
                                if (pragma.getAsString("pk").equals("1")) {
                                    createTableStatement += "PRIMARY KEY ";
                                }
                            }
                            //  Fine del campo
                            createTableStatement += ",";
                        }
                        // Drops the comma after the last column before the closing parenthesis is
                        // added.
                        createTableStatement = createTableStatement.substring(0, createTableStatement.length() - 1);
                        createTableStatement += " )";
                        this.synconeTemporary.getSQLiteDatabase().execSQL(createTableStatement);
                    }
                    // The so_tables and so_fields rows for this table are copied too, matched
                    // case-insensitively by table name.
                    this.synconeTemporary.updateRecords("so_tables", this.syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{ query.table }));
                    this.synconeTemporary.updateRecords("so_fields", this.syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE", new String[]{query.table}));
                    copiedTables.add(query.table);
                }
                // Rows of each copy query are written using the same SQL and arguments that
                // objectsForQuery later runs against the temporary database.
                this.synconeTemporary.updateRecords(query.table, this.syncone.modelForQuery(query.sql, query.args));
            }
        }
        if (wasOpen) {
            this.syncone.closeDatabase();
        }
        if (wasOpenScratch) {
            this.synconeTemporary.closeDatabase();
        }
    }
    public Syncone getSynconeTemporary() {
        return this.synconeTemporary;
    }

    // Impostazioni classe
    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }
    public String getDocumentTitle() {
        // Falls back to the app name when no title was set or the title is blank.
        return StringUtils.defaultIfBlank(this.documentTitle, this.context.getString(R.string.app_name));
    }
    /**
     * Builds the JSON inserted at {{CONFIG}}. By reflection it takes every static final field of
     * this class whose type is primitive or one that String can be assigned to, plus PAGE_FORMAT.
     * The Pattern fields and the media size array do not qualify. Fields that fail to read are
     * skipped.
     */
    private JSONObject getPrintManagerConfig() {
        JSONObject config = new JSONObject();
        //  Costanti primitive
        Class<?> currentClass = PrintManager.class;
        Field[] fields = currentClass.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            if (Modifier.isFinal(field.getModifiers()) && Modifier.isStatic(field.getModifiers())) {
                if (field.getType().isPrimitive() || field.getType().isAssignableFrom(String.class)) {
                    try {
                        config.put(field.getName(), field.get(null));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        //  Altro
        try {
            // A serialisation failure of the page format simply leaves PAGE_FORMAT out of the
            // config.
            config.put("PAGE_FORMAT", this.format.getJSON());
        } catch (JSONException ignored) {
        }
        return config;
    }
    /**
     * Ottengo una pagina HTML, completa della formattazione e di tutti i dati necessari.
     * Utile per la preview.
     *
     * @return HTML della pagina a pieno carico.
     */
    public String compilePageHTML(String content) throws JSONException, IOException {
        return compilePageHTML(content, false);
    }

    public String compilePageHTML(String content, boolean singleBody) throws JSONException, IOException {
        //  Leggo il file html
        String html;
        // singleBody selects index-single-body.html instead of index.html from the print assets.
        // The stream is closed once it has been read.
        try (InputStream templateStream = this.context.getAssets().open(ASSETS_PATH + (singleBody ? "index-single-body.html" : "index.html"))) {
            html = IOUtils.toString(templateStream, PRINT_CHARSET);
        }
        html = html.replace("{{CHARSET}}", "utf-8");
        html = html.replace("{{CONTENT-TYPE}}", PRINT_MIME_TYPE);
        html = html.replace("{{TITLE}}", this.getDocumentTitle());
        html = html.replace("{{CONFIG}}", this.getPrintManagerConfig().toString(4));
        // Content is inserted last, so placeholder text that happens to appear inside the content
        // is not touched by the earlier replacements.
        html = html.replace("{{CONTENT}}", content);
        return html;
    }
    /**
     * Wraps each stored fragment in a div with id document_ plus its index, such as document_0 and
     * document_1. Returns an empty string when no list was set.
     */
    public String compileMultiHTML() {
        StringBuilder html = new StringBuilder();
        if (this.multiHtml != null) {
            for (int h = 0; h < this.multiHtml.size(); ++h) {
                String content = this.multiHtml.get(h);
                html.append("<div id=\"document_").append(h).append("\">\n\n");
                html.append(content);
                html.append("\n\n</div>");
            }
        }
        return html.toString();
    }
    // ████████████████████████████████████████████████████████████████████████████████████
    // Compilazione del template HTML
    /**
     * Ottengo il contenuto HTML della stampa.
     * Tutto il contenuto in formato JSON viene compilato con i dati dei record.
     *
     * @return Stringa html.
     */
    public String compileHTML() throws JSONException, IOException {
        return this.compileHTML(false, false);
    }
    /**
     * Compiles the five template blocks in one pass with both databases held open, then joins
     * them. Blocks 0, 1, 3 and 4 are report header, page header, page footer and report footer,
     * each compiled once for row 0. Block 2 is the detail line, compiled once per row. With
     * singleBody, only the report header, rows and report footer are returned; otherwise the page
     * header, the page footer and a blank copy of the detail line are included too.
     */
    public String compileHTML(boolean singleBody, boolean includeImages) throws JSONException, IOException {
        long jobStart =  System.currentTimeMillis();
        //  Apro il database principale
        boolean wasInTransaction = this.syncone.openDatabase();
        // The temporary database is opened only when initTemporaryDatabase has created it.
        boolean wasInTransactionTemporary = this.synconeTemporary != null && this.synconeTemporary.openDatabase();
        try {
            //  Contenuti testuali
            JSONArray blocks = template.getJSONArray("blocks");
            // A missing block comes back as an empty string, which has no body tags.
            // transformHTMLBodyToDiv then returns null, and compileHTML turns that into an empty
            // string.
            String blockReportHeader = PrintManager.transformHTMLBodyToDiv(blocks.optString(0, ""), BLOCK_REPORT_HEADER_ID);
            String reportHeader = this.compileHTML(blockReportHeader, 0, includeImages);
            String blockReportFooter = PrintManager.transformHTMLBodyToDiv(blocks.optString(4, ""), BLOCK_REPORT_FOOTER_ID);
            String reportFooter = this.compileHTML(blockReportFooter, 0, includeImages);
            String blockPageHeader = PrintManager.transformHTMLBodyToDiv(blocks.optString(1, ""), BLOCK_PAGE_HEADER_ID);
            String pageHeader = this.compileHTML(blockPageHeader, 0, includeImages);
            String blockPageFooter = PrintManager.transformHTMLBodyToDiv(blocks.optString(3, ""), BLOCK_PAGE_FOOTER_ID);
            String pageFooter = this.compileHTML(blockPageFooter, 0, includeImages);
            //  Compilo le righe
            String detailLine, detailLines = "";
            String detailLineTemplate = blocks.optString(2);
            detailLine = PrintManager.transformHTMLBodyToDiv(detailLineTemplate, BLOCK_DETAIL_LINE_ID);
            int detailCount = 0;
            // The row count comes from the query named in the first link of the detail line or,
            // when that gives zero, in the first img field. For example, a first link pointing at
            // a query with 3 rows yields rows 0, 1 and 2.
            if (StringUtils.isNotBlank(detailLine)) {
                detailCount = this.countRighe(detailLine, A_HREF_PATTERN, 1);
                if (detailCount == 0) {
                    detailCount = this.countRighe(detailLine, IMG_FIELD_PATTERN, 2);
                }
            }
            // This copy keeps the detail line's layout, with every field link turned into a
            // non-breaking space and every field image removed. When the block has no body tags,
            // an empty detailLine div stands in.
            if (detailLine != null) {
                detailLine = PrintHTMLUtils.fixHrefQuotes(detailLine);
                Matcher hrefMatcher = A_HREF_PATTERN.matcher(detailLine);
                detailLine = hrefMatcher.replaceAll("&nbsp;");
                Matcher imgMatcher = IMG_FIELD_PATTERN.matcher(detailLine);
                detailLine = imgMatcher.replaceAll("");
            } else {
                detailLine = "<div id=\"" + BLOCK_DETAIL_LINE_ID + "\"></div>";
            }
            for (int r = 0; r < detailCount; ++r) {
                // Each row is compiled from the raw template with id detailLine_r, where r picks
                // the record for links without an explicit index. Rows that compile to blank text
                // are dropped.
                String detail = this.compileHTML(PrintManager.transformHTMLBodyToDiv(detailLineTemplate, BLOCK_DETAIL_LINE_ID + "_" + r), r, includeImages);
                if (StringUtils.isNotBlank(detail)) {
                    detailLines += detail;
                }
            }
            //  Assemblo la pagina HTML
            float jobDuration = (System.currentTimeMillis() - jobStart) / 1000.0f;
            Timber.i("HTML compiled in %.2f seconds", jobDuration);
            if (singleBody) {
                return reportHeader + detailLines + reportFooter;
            }
            return reportHeader + pageHeader + detailLine + detailLines + pageFooter + reportFooter;
        } finally {
            //  Chiudo il database
            if (wasInTransaction) {
                this.syncone.closeDatabase();
            }
            if (wasInTransactionTemporary && this.synconeTemporary != null) {
                this.synconeTemporary.closeDatabase();
            }
        }
    }
    /**
     * Text fields are filled before image fields, and both passes use the same riga.
     */
    private String compileHTML(String html, int riga, boolean includeImages) {
        if (html == null) {
            return "";
        }
        String fixedExceptImg = this.compileHTMLFields(html, riga);
        String fixedExceptSimpleHref = this.compileHTMLImages(fixedExceptImg, riga, includeImages);
        return fixedExceptSimpleHref;
    }
    /**
     * Replaces each template link whose href holds parseable JSON with a value for riga; links
     * without parseable JSON stay as they are. Matches are collected first and applied from last
     * to first, so splicing text in never shifts the offsets of matches still to be applied. The
     * value is escaped unless it is already markup, and an empty value becomes &nbsp;. When a
     * record was found, the query's formatHTML has the final say.
     */
    private String compileHTMLFields(String html, int riga) {
        if (html == null) {
            return "";
        }
        html = PrintHTMLUtils.fixHrefQuotes(html);
        Matcher hrefMatch = A_HREF_PATTERN.matcher(html);
        List<MatchResult> matchList = new ArrayList<>();
        while (hrefMatch.find()) {
            matchList.add(hrefMatch.toMatchResult());
        }
        Collections.reverse(matchList);
        for (MatchResult hrefMatch2 : matchList) {
            PrintQuery query = null;
            String replacement = "";
            ContentValues object = null;
            boolean replacementAlreadyEscaped = false;
            JSONObject fields = PrintHTMLUtils.jsonInEscapedHTML(hrefMatch2.group(1));
            if (fields != null) {
                String fieldName = fields.optString(HREF_NOME_CAMPO);
                if (StringUtils.isNotBlank(fieldName)) {
                    // Angle-bracket names are page placeholders rather than columns, so no query
                    // is needed for them.
                    if (StringUtils.startsWith(fieldName, "<") && StringUtils.endsWith(fieldName, ">")) {
                        //  Caso speciale, data di stampa, nome pagina
                        switch (fieldName) {
                            case HREF_NC_PRINT_DATE:
                                // The current date is rendered as field type 18.
                                Long dateTid = SynconeUtils.getTidFromDate(new Date());
                                replacement = SynconeCampoView.valueDescriptionForTipoCampo(this.context, 18, dateTid, null, null);
                                break;
                            default:
                                // Left empty for the page script to fill; for example <p> becomes
                                // <span data-nc="<p>"></span>.
                                replacement = "<span data-nc=\"" + fieldName + "\"></span>";
                                replacementAlreadyEscaped = true;
                                break;
                        }
                    } else {
                        //  Ottengo il puntatore alla query
                        query = this.queries.get(fields.optString(HREF_SQL_ID));
                        if (query != null) {
                            //  Ottengo le informazioni relative al campo
                            String tableName = fields.optString(HREF_NOME_TABELLA);
                            // Field metadata is looked up in the NT table or, when that is blank,
                            // in the query's table. The field ind is accepted even without
                            // metadata.
                            ContentValues infoCampo = this.infoCampo(fieldName, StringUtils.defaultIfBlank(tableName, query.table));
                            if (infoCampo != null || fieldName.equals("ind")) {
                                //  Ottengo il record
                                int elemento = fields.optInt(HREF_SQL_INDEX, 0) - 1;
                                List<ContentValues> oggetti = this.objectsForQuery(query);
                                if (elemento >= 0) {
                                    if (elemento < oggetti.size()) {
                                        object = oggetti.get(elemento);
                                    }
                                } else if (riga < oggetti.size()) {
                                    object = oggetti.get(riga);
                                }
                                //  Ottengo il valore
                                Object valore = null;
                                if (object != null) {
                                    valore = object.get(fieldName);
                                } else {
                                    // With no record, query is cleared so formatHTML is not
                                    // applied to the placeholder.
                                    query = null;
                                }
                                // A value is skipped only when all four conditions hold: its type
                                // is numeric, the type is not 4, its magnitude is at most
                                // 0.000001, and QV is true. For example, 0 in a numeric field with
                                // QV true leaves replacement empty, which later becomes &nbsp;.
                                if (valore != null) {
                                    //  Creao il campo
                                    SynconeCampo campo = new SynconeCampo(fieldName, fields.optInt(HREF_TIPO_CAMPO, 0), valore, null, null);
                                    //  Se è un campo numerico pari a zero e l'opzione per nascondere lo zero è attiva, non lo stampo
                                    if (!SynconeCampo.isNumber(campo.getTipoCampo()) || campo.getTipoCampo() == 4 || Math.abs(SynconeCampo.objToDouble(campo.getObj())) > 0.000001 || !fields.optBoolean(HREF_HIDE_ZERO)) {
                                        //  I parametri sono nel JSON o nelle informazioni del campo
                                        String parameters = fields.optString(HREF_PARAMETRI_CAMPO, "");
                                        String infoParameters = infoCampo != null ? infoCampo.getAsString("param") : "";
                                        campo.setJsonParametri(StringUtils.defaultIfBlank(parameters, infoParameters));
                                        String styles = infoCampo != null ? infoCampo.getAsString("style") : "";
                                        campo.setJsonStile(styles);
                                        //  Se il campo è una tid e nel json ho l'indicazione del formato, la salvo
                                        if (SynconeCampo.isTID(campo.getTipoCampo()) && StringUtils.isAlphanumeric(parameters)) {
                                            // For a type that SynconeCampo.isTID accepts,
                                            // alphanumeric MS text is also stored as dtype in the
                                            // style JSON. The style JSON is created when the field
                                            // has none.
                                            try {
                                                JSONObject model = campo.getJsonStile();
                                                if (model == null) {
                                                    model = new JSONObject();
                                                }
                                                model.put("dtype", parameters);
                                                campo.setJsonStile(model);
                                            } catch (JSONException ignored) {
                                            }
                                        }
                                        //  Se è un uuid senza CU2 nei parametri, lo prendo dalle informazioni del campo
                                        if (campo.getTipoCampo() == 5 && StringUtils.isBlank(campo.getJsonParametriOrEmpty().optString("CU2"))) {
                                            // For type 5, a missing CU2 is taken from the metadata
                                            // parameters. Any parsing failure, including absent
                                            // metadata parameters, is ignored and leaves the field
                                            // as it was.
                                            try {
                                                JSONObject tableParam = new JSONObject(infoParameters);
                                                campo.getJsonParametriOrEmpty().put("CU2", tableParam.optString("CU2"));
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        //  Aggiusto eventuali regole
                                        switch (campo.getTipoCampo()) {
                                            case 4:
                                                // Type 4 prints one of two embedded PNG images,
                                                // chosen by whether the value is non-zero. The
                                                // result is ready markup and is not escaped again.
                                                boolean isSelected = SynconeCampo.objToLong(campo.getObj()) != 0;
                                                String iconDataImage;
                                                if (isSelected) {
                                                    iconDataImage = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAACXBIWXMAAAsTAAALEwEAmpwYAAABcUlEQVRo3u2ZzUoDMRRGj6Irh7YKvoFuKoJ9C5+ooF2YZ/Fv67bgzh9qi0+iXSjUdd1EKEMiM5mbTAbuB4HCpDPnDJmbmQQ0Go0m55wBd8ASWCdun8AtcBoKfwKsWgAvt2/gKETgIQP4v3bjg9z6R2AF7GUylJfAYV2BdWbPo5N1u+tVRgUE8wxcSp4wZZV52igYY0+fbAVegKJ07UlVgbaH0Ctwbkv2Zna7MIRcdx7AdGEIzWrCZyUwA3o14bMRCIUXFbiwZa8u/FsDeDGBsT1W2IewKvwc6DeAFxGYlI4XtgymgBcRMI4+PTuufRddCMGLDSGfxNzR9x0YCMGLPsQuib6927HgxcuoS2JgwWPAR5kHXBIHwH4E+GgTmalwHiM0CUabiU0C+OivEiYyfJJ3IRMR3iuwI/hxcuX5nX6tRdeFdF1IBcAua+eSrxCBx4wEpiF/GgI/5LHBcRxqPgLuaWeL6QO4psEWk0aj0cTPLw7gsKWkB05nAAAAAElFTkSuQmCC";
                                                } else {
                                                    iconDataImage = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAs0lEQVRo3u3ZQQqCQBhA4Ve07w5BBEVBJ25RtOkCQScqCRRpPS0iiCCpH2omeA9mISr+n4ILBTOzklsAG6AC0o9XBayBWXT4CdBmGPx51cAoAtgVMPx9rSKAtiDA8dWQvQ5A+uDYb/TW9fv//pYRIECAAAECBAgQIECAAAECBAgQIEBAjgYd+xpg+LCdMs5ZR57AoaAbvY+cNAUu5P+03gDjqHwJbIFzhsFP3H4xzTEzK7YrGH/QX4L51roAAAAASUVORK5CYII=";
                                                }
                                                replacement = "<img height=\"15\" style=\"vertical-align: middle; position: relative; top: -1px;\" src=\"data:image/png;base64," + iconDataImage + "\">";
                                                replacementAlreadyEscaped = true;
                                                break;
                                            // Every other type is rendered to text by
                                            // SynconeCampoView and is escaped below.
                                            default:
                                                //  Ottengo la descrizione del campo
                                                replacement = SynconeCampoView.valueDescriptionForTipoCampo(this.context, campo.getTipoCampo(), campo.getObj(), campo.getJsonParametri(), campo.getJsonStile(), true);
                                                break;
                                        }
                                    }
                                }
                            } else {
                                query = null;
                            }
                        }
                    }
                }
                //  Contenuto vuoto
                if (StringUtils.isEmpty(replacement)) {
                    // An unresolved or hidden value still replaces the whole anchor, leaving a
                    // non-breaking space in its place.
                    replacement = "&nbsp;";
                    replacementAlreadyEscaped = true;
                }
                //  Escape HTML
                if (!replacementAlreadyEscaped) {
                    replacement = PrintHTMLUtils.escape(replacement, true);
                }
                //  Applicazioni per query
                if (query != null) {
                    // Runs on the already escaped text, so any markup that formatHTML adds is kept
                    // as markup.
                    replacement = query.formatHTML(replacement, fieldName, object);
                }
                //  Inserisco il contenuto di sostituzione
                html = html.substring(0, hrefMatch2.start()) + replacement + html.substring(hrefMatch2.end());
            }
        }
        return html;
    }
    /**
     * Gives each img tag that has a field attribute a class and a src for riga. The field
     * attribute becomes class image-empty with an empty src unless an image is resolved, in which
     * case the class is image-fit. Only fields whose metadata type is 2 or 30 get an image, with
     * 30 treated as a signature. As in compileHTMLFields, matches are applied from last to first.
     */
    private String compileHTMLImages(String html, int riga, boolean includeImages) {
        if (html == null) {
            return "";
        }
        Matcher imgMatch = IMG_FIELD_PATTERN.matcher(html);
        List<MatchResult> matchList = new ArrayList<>();
        while (imgMatch.find()) {
            matchList.add(imgMatch.toMatchResult());
        }
        Collections.reverse(matchList);
        for (MatchResult hrefMatch2 : matchList) {
            //  Creo le variabili
            ContentValues object;
            String replacement = "";
            String replacementAlreadyEscaped = "image-empty";
            JSONObject fields = PrintHTMLUtils.jsonInEscapedHTML(hrefMatch2.group(2));
            if (fields != null) {
                String fieldName = fields.optString(HREF_NOME_CAMPO);
                if (StringUtils.isNotBlank(fieldName)) {
                    //  Ottengo il puntatore alla query
                    PrintQuery query = this.queries.get(fields.optString(HREF_SQL_ID));
                    if (query != null) {
                        //  Ottengo le informazioni relative al campo
                        String tableName = fields.optString(HREF_NOME_TABELLA);
                        ContentValues infoCampo = this.infoCampo(fieldName, StringUtils.defaultIfBlank(tableName, query.table));
                        // Falls back to the query's table when the NT table gives no metadata.
                        if (infoCampo == null) {
                            infoCampo = this.infoCampo(fieldName, query.table);
                        }
                        if (infoCampo == null && StringUtils.equalsAny(fieldName, "signature", "firma") && StringUtils.equalsAny(tableName, "invoice", "fattura") && this.context.getResources().getString(R.string.config_system).equals("reportone")) {
                            infoCampo = this.infoCampo(fieldName, query.table);
                        }
                        //  Verifico il tipo del campo
                        if (infoCampo != null) {
                            Integer fieldType = infoCampo.getAsInteger("fieldtype");
                            if (fieldType != null && (fieldType == 2 || fieldType == 30)) {
                                //  Ottengo il record
                                int index = fields.optInt(HREF_SQL_INDEX, 0) - 1;
                                // The record follows the same IR and riga rules as for text
                                // fields. Its gguid is passed to SynconeCampo along with the
                                // value.
                                List<ContentValues> objects = this.objectsForQuery(query);
                                Object fieldValue = null;
                                String tablePrimaryKeyValue = null;
                                if (index >= 0) {
                                    if (index < objects.size()) {
                                        object = objects.get(index);
                                        tablePrimaryKeyValue = object.getAsString("gguid");
                                        fieldValue = object.get(fieldName);
                                    }
                                } else if (riga < objects.size()) {
                                    object = objects.get(riga);
                                    tablePrimaryKeyValue = object.getAsString("gguid");
                                    fieldValue = object.get(fieldName);
                                }
                                //  Ottengo il valore
                                if (fieldValue != null) {
                                    //  Creao il campo
                                    SynconeCampo campo = new SynconeCampo(infoCampo, fieldValue, null, tablePrimaryKeyValue);
                                    if (!campo.isEmpty()) {
                                        String imgGGUID = SynconeFileManager.getFileGGUIDForCampo(campo);
                                        if (imgGGUID != null) {
                                            // With includeImages, the local file is embedded as a
                                            // data URI, and nothing is set if the file is not on
                                            // disk. Otherwise the image is registered in
                                            // requiredFiles for download, and the src is whatever
                                            // add returns.
                                            if (includeImages) {
                                                File fileCampo = this.fileManager.getFileForCampo(campo);
                                                if (fileCampo != null && fileCampo.exists()) {
                                                    String fileName = SynconeFileManager.getFileNameForCampo(campo);
                                                    replacement = Base64Utils.getDataURI(fileCampo, fileName);
                                                    replacementAlreadyEscaped = "image-fit";
                                                }
                                            } else {
                                                boolean signature = fieldType == 30;
                                                // The target size is read from the img tag, with 400
                                                // passed as the fallback.
                                                int[] targetSize = PrintHTMLUtils.getImgSize(hrefMatch2.group(), 400);
                                                replacement = this.requiredFiles.add(imgGGUID, targetSize[0], targetSize[1], signature);
                                                replacementAlreadyEscaped = "image-fit";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //  Inserisco il contenuto di sostituzione
                replacement = "class=\"" + replacementAlreadyEscaped + "\" src=\"" + PrintHTMLUtils.escape(replacement) + "\"";
                // Only the field attribute's span is replaced, so the tag's other attributes stay
                // in place. The src is escaped in every case, including the empty one.
                html = html.substring(0, hrefMatch2.start(1)) + replacement + html.substring(hrefMatch2.end(1));
            }
        }
        return html;
    }
    /**
     * Uses only the first match. If that match has no parseable JSON or names an unknown query id,
     * the result is 0 even when later matches would resolve.
     */
    private int countRighe(String html, Pattern pattern, int group) {
        html = PrintHTMLUtils.fixHrefQuotes(html);
        Matcher hrefFixedMatch = pattern.matcher(html);
        if (hrefFixedMatch.find()) {
            JSONObject record = PrintHTMLUtils.jsonInEscapedHTML(hrefFixedMatch.group(group));
            if (record != null) {
                PrintQuery query = this.queries.get(record.optString(HREF_SQL_ID));
                if (query != null) {
                    return this.objectsForQuery(query).size();
                }
            }
        }
        return 0;
    }
    /**
     * Strips line-height declarations whose value ends in 0%, such as line-height:100%;, then
     * turns the body element into a div with the given id while keeping the body's attributes. For
     * example, <body style="x">Hi</body> becomes <div id="pageHeader" style="x">Hi</div>. Returns
     * null when either body tag is missing, and an empty id gives a div without an id.
     */
    public static String transformHTMLBodyToDiv(String html, String id) {
        Pattern spacingPattern = Pattern.compile("line-height:[^;]+0%;", Pattern.CASE_INSENSITIVE);
        Matcher spacingMatcher = spacingPattern.matcher(html);
        html = spacingMatcher.replaceAll("");
        int bodyStart = StringUtils.indexOfIgnoreCase(html, "<body");
        int bodyEnd = StringUtils.indexOfIgnoreCase(html, "</body>");
        if (bodyStart < 0 || bodyEnd < 0) {
            return null;
        }
        String replacement;
        if (StringUtils.isEmpty(id)) {
            replacement = "<div";
        } else {
            replacement = "<div id=\"" + id + "\"";
        }
        // Skipping 5 characters drops <body but keeps its attributes and the closing bracket of
        // the opening tag. Everything outside the body, head included, is discarded.
        replacement += html.substring(bodyStart + 5, bodyEnd);
        replacement += "</div>";
        return replacement;
    }
    // ████████████████████████████████████████████████████████████████████████████████████
    // Stampa e anteprima (PDF)
    @SuppressLint("SetJavaScriptEnabled")
    public WebView preview(Callback callback) {
        //  Imposto tutti i dettagli
        this.webView = new WebView(this.context);
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.getSettings().setDefaultTextEncodingName(PRINT_CHARSET);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setTextZoom(90);
        this.webView.getSettings().setMinimumFontSize(2);
        // Lets the loaded page read file URLs, which it needs because its base URL points into the
        // app's assets.
        this.webView.getSettings().setAllowFileAccess(true);
        Object obj = new Object() {
            @JavascriptInterface
            @SuppressWarnings("unused")
            public void ready(final int totalLength) {
                // JavascriptInterface methods run on a WebView background thread, so the work is
                // posted to the main looper. The lock on this manager and the canceled check keep
                // a late ready call from reaching the caller after cancel.
                new Handler(Looper.getMainLooper()).post(() -> {
                    synchronized (PrintManager.this) {
                        if (PrintManager.this.canceled) {
                            return;
                        }
                        Timber.i("WebView content is ready! Total length: %d", totalLength);
                        PrintManager.this.printTotalLength = totalLength;
                        callback.onPrintPreviewReady(PrintManager.this.webView);
                    }
                });
            }
        };
        this.webView.addJavascriptInterface(obj, JS_INTERFACE_NAME);
        try {
            // When multiHtml is set, it replaces template compilation entirely. Either result is
            // wrapped into a full page by compilePageHTML.
            String html = compilePageHTML(multiHtml != null ? compileMultiHTML() : compileHTML());
            this.requiredFiles.download(this.context, true, new PrintRequiredFiles.DownloadCallback() {
                @Override
                public void onProgress(int fileNumber, int fileCount, int downloaded, int total) {
                    callback.onPrintDownloadProgress(fileNumber, fileCount, downloaded, total);
                }
                @Override
                public void onComplete() {
                    // Loaded with the assets URL as base, so relative paths in the page template
                    // resolve in the print folder.
                    PrintManager.this.webView.loadDataWithBaseURL(ASSETS_URL, html, PRINT_MIME_TYPE, PRINT_CHARSET, null);
                }
                @Override
                public void onError(Exception exception) {
                    callback.onPrintDownloadError(exception);
                }
                @Override
                public boolean isCanceled() {
                    return PrintManager.this.canceled;
                }
            });
        } catch (Exception exception) {
            if (!this.canceled) {
                callback.onPrintError(exception);
            }
        }
        return this.webView;
    }
    /**
     * Runs preview and, once the page reports ready, renders the WebView to file as a PDF using
     * getPrintAttributes. Each forwarded callback checks canceled first, and nothing starts if
     * cancel came before the call. onPrintPDFReady from preview is ignored, since preview does not
     * send it; the PDF result comes from PDFUtils.
     */
    public void print(Callback callback, File file) {
        if (this.canceled) {
            return;
        }
        this.preview(new Callback() {
            @Override
            public void onPrintDownloadProgress(int fileNumber, int fileCount, int downloaded, int total) {
                if (PrintManager.this.canceled) {
                    return;
                }
                callback.onPrintDownloadProgress(fileNumber, fileCount, downloaded, total);
            }

            @Override
            public void onPrintDownloadError(Exception exception) {
                if (PrintManager.this.canceled) {
                    return;
                }
                callback.onPrintDownloadError(exception);
            }

            @Override
            public void onPrintPreviewReady(WebView webView) {
                if (PrintManager.this.canceled) {
                    return;
                }
                callback.onPrintPreviewReady(webView);
                // Runs after the ready callback has stored printTotalLength, so the height of a
                // continuous format is already known here.
                PDFUtils.printWebView(webView, PrintManager.this.getPrintAttributes(), file, new PDFUtils.Callback() {
                    @Override
                    public void onPrintFinished(File pdfFile) {
                        if (PrintManager.this.canceled) {
                            return;
                        }
                        callback.onPrintPDFReady(pdfFile);
                    }
                    @Override
                    public void onPrintFailed(String errorMessage) {
                        if (PrintManager.this.canceled) {
                            return;
                        }
                        callback.onPrintError(new Exception(errorMessage));
                    }
                });
            }
            @Override
            public void onPrintPDFReady(File printFile) {
            }
            @Override
            public void onPrintError(Exception exception) {
                if (PrintManager.this.canceled) {
                    return;
                }
                callback.onPrintError(exception);
            }
        });
    }
    /**
     * Needs the WebView built by preview. Sends it to the system print service with the document
     * title and the current print attributes, and throws when that service is unavailable.
     */
    public void sendToPrinter() throws Exception {
        PrintDocumentAdapter printAdapter = this.webView.createPrintDocumentAdapter(this.getDocumentTitle());
        android.print.PrintManager printManager = (android.print.PrintManager) this.context.getSystemService(Context.PRINT_SERVICE);
        if (printManager == null) {
            throw new Exception("Printer unavailable");
        }
        //  Avvio la stampa
        printManager.print(this.getDocumentTitle(), printAdapter, this.getPrintAttributes());
    }
    /**
     * Only sets the flag. The download loop sees it through isCanceled, and results arriving later
     * are not forwarded to callers.
     */
    public void cancel() {
        this.canceled = true;
    }
    // ████████████████████████████████████████████████████████████████████████████████████
    // Utilities
    public PrintTemplateFormat getTemplateFormat() {
        return this.format;
    }
    /**
     * Uses the template box size. For a continuous format, once the page has reported, the height
     * becomes printTotalLength plus boxBottom plus 20; for example, 500 + 10 + 20 = 530. Landscape
     * applies only to non-continuous formats. An invalid format falls back to A4 at PRINT_DPI with
     * no margins.
     */
    public PrintAttributes getPrintAttributes() {
        if (this.format.isValid()) {
            int height = this.format.boxH;
            if (this.format.continua) {
                if (this.printTotalLength > 0) {
                    height = this.printTotalLength + this.format.boxBottom + 20;
                }
            }
            return this.getPrintAttributes(this.format.boxName, this.format.boxW, height, !this.format.continua && this.format.landscape);
        }
        Timber.w("Cannot get print attributes, invalid format in template JSON, defaulting to A4");
        return new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).setResolution(new PrintAttributes.Resolution("info.done.nios4", "info.done.nios4", PRINT_DPI, PRINT_DPI)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
    }
    /**
     * Width and height are taken as millimetres and converted to thousandths of an inch. For
     * example, 210 by 297 gives 8267 by 11692, within 50 of ISO A4's 8270 by 11690, so A4 is used.
     * With no standard size that close, a custom size named after name is built, and a zero or
     * negative dimension keeps A4. Margins are zero and the resolution is PRINT_DPI both ways.
     */
    public static PrintAttributes getPrintAttributes(String name, int width, int height, boolean landscape) {
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        PrintAttributes.Resolution resolution = new PrintAttributes.Resolution("info.done.nios4", "info.done.nios4", PRINT_DPI, PRINT_DPI);
        builder.setResolution(resolution);
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.ISO_A4;
        if (width > 0 && height > 0) {
            int widthMils = (int) (((double) width / 25.4) * 1000);
            int heightMils = (int) (((double) height / 25.4) * 1000);
            PrintAttributes.MediaSize standardMediaSize = null;
            for (PrintAttributes.MediaSize size : STANDARD_MEDIA_SIZES) {
                if (Math.abs(widthMils - size.getWidthMils()) <= 50 && Math.abs(heightMils - size.getHeightMils()) <= 50) {
                    standardMediaSize = size;
                    break;
                }
            }
            if (standardMediaSize == null) {
                standardMediaSize = new PrintAttributes.MediaSize(name, name, widthMils, heightMils);
            }
            mediaSize = standardMediaSize;
        }
        // With landscape set, a portrait size is turned to landscape, and any other size is passed
        // through asPortrait.
        if (landscape) {
            if (mediaSize.isPortrait()) {
                mediaSize = mediaSize.asLandscape();
            } else {
                mediaSize = mediaSize.asPortrait();
            }
        }
        builder.setMediaSize(mediaSize);
        return builder.build();
    }
    public void setMultiHtml(List<String> multiHtml) {
        // Stores a copy, so later changes to the caller's list do not reach this manager. Passing
        // null clears it.
        this.multiHtml = multiHtml == null ? null : new ArrayList<>(multiHtml);
    }

    /**
     * Searched in order by getPrintAttributes. The first entry within 50 thousandths of an inch on
     * both sides wins.
     */
    public static final PrintAttributes.MediaSize STANDARD_MEDIA_SIZES[] = {
            PrintAttributes.MediaSize.ISO_A0,
            PrintAttributes.MediaSize.ISO_A1,
            PrintAttributes.MediaSize.ISO_A2,
            PrintAttributes.MediaSize.ISO_A3,
            PrintAttributes.MediaSize.ISO_A4,
            PrintAttributes.MediaSize.ISO_A5,
            PrintAttributes.MediaSize.ISO_A6,
            PrintAttributes.MediaSize.ISO_A7,
            PrintAttributes.MediaSize.ISO_A8,
            PrintAttributes.MediaSize.ISO_A9,
            PrintAttributes.MediaSize.ISO_A10,
            PrintAttributes.MediaSize.ISO_B0,
            PrintAttributes.MediaSize.ISO_B1,
            PrintAttributes.MediaSize.ISO_B2,
            PrintAttributes.MediaSize.ISO_B3,
            PrintAttributes.MediaSize.ISO_B4,
            PrintAttributes.MediaSize.ISO_B5,
            PrintAttributes.MediaSize.ISO_B6,
            PrintAttributes.MediaSize.ISO_B7,
            PrintAttributes.MediaSize.ISO_B8,
            PrintAttributes.MediaSize.ISO_B9,
            PrintAttributes.MediaSize.ISO_B10,
            PrintAttributes.MediaSize.ISO_C0,
            PrintAttributes.MediaSize.ISO_C1,
            PrintAttributes.MediaSize.ISO_C2,
            PrintAttributes.MediaSize.ISO_C3,
            PrintAttributes.MediaSize.ISO_C4,
            PrintAttributes.MediaSize.ISO_C5,
            PrintAttributes.MediaSize.ISO_C6,
            PrintAttributes.MediaSize.ISO_C7,
            PrintAttributes.MediaSize.ISO_C8,
            PrintAttributes.MediaSize.ISO_C9,
            PrintAttributes.MediaSize.ISO_C10,
            PrintAttributes.MediaSize.NA_LETTER,
            PrintAttributes.MediaSize.NA_GOVT_LETTER,
            PrintAttributes.MediaSize.NA_LEGAL,
            PrintAttributes.MediaSize.NA_JUNIOR_LEGAL,
            PrintAttributes.MediaSize.NA_LEDGER,
            PrintAttributes.MediaSize.NA_TABLOID,
            PrintAttributes.MediaSize.NA_INDEX_3X5,
            PrintAttributes.MediaSize.NA_INDEX_4X6,
            PrintAttributes.MediaSize.NA_INDEX_5X8,
            PrintAttributes.MediaSize.NA_MONARCH,
            PrintAttributes.MediaSize.NA_QUARTO,
            PrintAttributes.MediaSize.NA_FOOLSCAP,
            PrintAttributes.MediaSize.ROC_8K,
            PrintAttributes.MediaSize.ROC_16K,
            PrintAttributes.MediaSize.PRC_1,
            PrintAttributes.MediaSize.PRC_2,
            PrintAttributes.MediaSize.PRC_3,
            PrintAttributes.MediaSize.PRC_4,
            PrintAttributes.MediaSize.PRC_5,
            PrintAttributes.MediaSize.PRC_6,
            PrintAttributes.MediaSize.PRC_7,
            PrintAttributes.MediaSize.PRC_8,
            PrintAttributes.MediaSize.PRC_9,
            PrintAttributes.MediaSize.PRC_10,
            PrintAttributes.MediaSize.PRC_16K,
            PrintAttributes.MediaSize.OM_PA_KAI,
            PrintAttributes.MediaSize.OM_DAI_PA_KAI,
            PrintAttributes.MediaSize.OM_JUURO_KU_KAI,
            PrintAttributes.MediaSize.JIS_B10,
            PrintAttributes.MediaSize.JIS_B9,
            PrintAttributes.MediaSize.JIS_B8,
            PrintAttributes.MediaSize.JIS_B7,
            PrintAttributes.MediaSize.JIS_B6,
            PrintAttributes.MediaSize.JIS_B5,
            PrintAttributes.MediaSize.JIS_B4,
            PrintAttributes.MediaSize.JIS_B3,
            PrintAttributes.MediaSize.JIS_B2,
            PrintAttributes.MediaSize.JIS_B1,
            PrintAttributes.MediaSize.JIS_B0,
            PrintAttributes.MediaSize.JIS_EXEC,
            PrintAttributes.MediaSize.JPN_CHOU4,
            PrintAttributes.MediaSize.JPN_CHOU3,
            PrintAttributes.MediaSize.JPN_CHOU2,
            PrintAttributes.MediaSize.JPN_HAGAKI,
            PrintAttributes.MediaSize.JPN_OUFUKU,
            PrintAttributes.MediaSize.JPN_KAHU,
            PrintAttributes.MediaSize.JPN_KAKU2,
            PrintAttributes.MediaSize.JPN_YOU4
    };
    /**
     * Merges another manager's pending image files into this one, since preview downloads only
     * this manager's requiredFiles.
     */
    public void addRequireFilesFromPrintManager(PrintManager printManager) {
        this.requiredFiles.addAll(printManager.requiredFiles);
    }
    /**
     * Runs each query at most once and keeps the rows in query.cache. Nothing in this class clears
     * that cache, so rows read before initTemporaryDatabase stay in use. Copy queries read from
     * the temporary database when one exists, and the others read from the main one. A null query
     * gives an empty list.
     */
    private List<ContentValues> objectsForQuery(PrintQuery query) {
        if (query == null) {
            return new ArrayList<>();
        }
        if (query.cache == null) {
            if (this.synconeTemporary != null && query.copy) {
                query.cache = this.synconeTemporary.modelForQuery(query.sql, query.args);
            } else {
                query.cache = this.syncone.modelForQuery(query.sql, query.args);
            }
        }
        return query.cache;
    }
    private ContentValues infoCampo(String fieldName, String tableName) {
        // Cached per exact table name string, so names that differ only in case are loaded
        // separately even though the SQL matches case-insensitively. A table with no matching rows
        // caches an empty map and yields null.
        if (!this.infoCampoBuffer.containsKey(tableName)) {
            // Keeps only fields with eli 0 that are visible under the user's permission mask. With
            // mask 4, displayable 6 passes because 6 & 4 = 4, while displayable 2 does not.
            long mask = this.syncone.getUserPermission();
            List<ContentValues> fields = this.syncone.modelForTable("so_fields", null, null, "eli == 0 AND (displayable & " + mask + " != 0) AND tablename = ? COLLATE NOCASE", new String[]{tableName});
            Map<String, ContentValues> fast = new HashMap<>();
            for (ContentValues f : fields) {
                fast.put(f.getAsString("fieldname"), f);
            }
            this.infoCampoBuffer.put(tableName, fast);
        }
        Map<String, ContentValues> table = this.infoCampoBuffer.get(tableName);
        return table != null ? table.get(fieldName) : null;
    }
    /**
     * Events reported by preview and print. Only print sends onPrintPDFReady.
     */
    public interface Callback {
        void onPrintDownloadProgress(int fileNumber, int fileCount, int downloaded, int total);
        void onPrintDownloadError(Exception exception);
        void onPrintPreviewReady(WebView webView);
        void onPrintPDFReady(File printFile);
        void onPrintError(Exception exception);
    }
}
