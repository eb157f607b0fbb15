package info.done.nios4.script;

import android.app.Activity;
import android.content.ContentValues;
import android.util.Pair;
import androidx.fragment.app.FragmentManager;

import co.nedim.maildroidx.MaildroidX;
import co.nedim.maildroidx.MaildroidXType;

import com.lorenzostanco.utils.Request;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.stampa.PrintManager;
import info.done.nios4.stampa.PrintManagerUI;
import info.done.nios4.utils.io.Base64Utils;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeFileManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Lua-facing email helpers and the print and XML objects they use. Blocking calls post work to the
 * UI thread, then suspend the script with script.yield() until a callback calls script.resume().
 */
public class ScriptLibrary {
    /**
     * Email object for Lua, sent through the server web service
     */
    public static class EmailV2 extends LuaTable {
        /**
         * Unset fields stay null, read back in Lua as nil, and are left out of the request
         * payload.
         */
        private String from = null;
        private String fromName = null;
        private String replyTo = null;
        private String to = null;
        private final List<String> cc = new ArrayList<>();
        private final List<String> bcc = new ArrayList<>();
        private String subject = null;
        private String bodyText = null;
        private String bodyHTML = null;
        /**
         * Each pair holds the file name and its Base64 content, in the order the documents were
         * added.
         */
        private final List<Pair<String, String>> attachments = new ArrayList<>();
        private String errorMessage = null;

        public EmailV2(WeakReference<Program.Implementation> impl, Script script) {
            new WeakReference<>(impl.get().getActivity());

            this.setmetatable(new ScriptLibraryUtils.PropertiesMetatable() {
                { // Message properties
                    this.set("sendfrom", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override LuaValue get() {
                            return from != null
                                    ? LuaString.valueOf(from)
                                    : LuaValue.NIL;
                        }
                        @Override void set(LuaValue value) {
                            from = value.tojstring();
                        }
                    });
                    this.set("sendfromname", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override LuaValue get() {
                            return fromName != null
                                    ? LuaString.valueOf(fromName)
                                    : LuaValue.NIL;
                        }
                        @Override void set(LuaValue value) {
                            fromName = value.tojstring();
                        }
                    });
                    this.set("replyto", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override LuaValue get() {
                            return replyTo != null
                                    ? LuaString.valueOf(replyTo)
                                    : LuaValue.NIL;
                        }
                        @Override void set(LuaValue value) {
                            replyTo = value.tojstring();
                        }
                    });
                    this.set("sendto", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override LuaValue get() {
                            return to != null
                                    ? LuaString.valueOf(to)
                                    : LuaValue.NIL;
                        }
                        @Override void set(LuaValue value) {
                            to = value.tojstring();
                        }
                    });
                    this.set("subject", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override LuaValue get() {
                            return subject != null
                                    ? LuaString.valueOf(subject)
                                    : LuaValue.NIL;
                        }
                        @Override void set(LuaValue value) {
                            subject = value.tojstring();
                        }
                    });
                    this.set("body", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override
                        LuaValue get() {
                            return bodyText != null
                                    ? LuaString.valueOf(bodyText)
                                    : LuaValue.NIL;
                        }
                        @Override
                        void set(LuaValue value) {
                            bodyText = value.tojstring();
                        }
                    });
                    this.set("bodyhtml", new ScriptLibraryUtils.PropertiesMetatable.Property() {
                        @Override
                        LuaValue get() {
                            return bodyHTML != null
                                    ? LuaString.valueOf(bodyHTML)
                                    : LuaValue.NIL;
                        }
                        @Override
                        void set(LuaValue value) {
                            bodyHTML = value.tojstring();
                        }
                    });
                    // Exposes errorMessage to Lua. Only send writes it.
                    this.set("messageerror", () -> {
                        return errorMessage != null
                                ? LuaString.valueOf(errorMessage)
                                : LuaValue.NIL;
                    });
                }
            });
            this.set("addcc", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue txt) {
                    EmailV2.this.cc.add(txt.tojstring());
                    return LuaValue.NIL;
                }
            });
            this.set("clearcc", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EmailV2.this.cc.clear();
                    return LuaValue.NIL;
                }
            });
            this.set("addbcc", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue txt) {
                    EmailV2.this.bcc.add(txt.tojstring());
                    return LuaValue.NIL;
                }
            });
            this.set("clearbcc", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EmailV2.this.bcc.clear();
                    return LuaValue.NIL;
                }
            });
            // Renders doc to a file on the UI thread and suspends the script until the file has
            // been encoded and attached. Arguments that are not a PrintDocument, or a released
            // implementation, return nil at once with nothing attached.
            this.set("adddocument", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue doc, LuaValue nomefinale) {
                    if (doc instanceof PrintDocument) {
                        Program.Implementation implementation = impl.get();
                        if (implementation != null) {
                            script.runOnUiThread(() -> {
                                PrintManagerUI.launchPrintToFile(implementation.getActivity(), ((PrintDocument) doc).getPrintManager(), nomefinale.tojstring(), implementation.getProgressOverlay(), (File file) -> {
                                    // Base64 encoding runs on its own thread so the UI thread is
                                    // not held while the file is read. The script resumes only
                                    // after the pair is in attachments, so a later send includes
                                    // it.
                                    new Thread(() -> {
                                        EmailV2.this.attachments.add(new Pair<>(file.getName(), Base64Utils.getBase64(file)));
                                        script.resume();
                                    }).start();
                                });
                            });
                            script.yield();
                        }
                    }
                    return LuaValue.NIL;
                }
            });
            this.set("cleardocument", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EmailV2.this.attachments.clear();
                    return LuaValue.NIL;
                }
            });
            // Returns true on success and false on failure, with the reason in messageerror.
            // Returns nil without sending if the implementation has been released.
            this.set("send", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Clears the previous failure so messageerror reflects only this call.
                    EmailV2.this.errorMessage = null;
                    Program.Implementation implementation = impl.get();

                    if (implementation != null) {
                        // The database name and payload are captured before posting to the UI
                        // thread. Property changes made after this point do not affect the
                        // request.
                        String dbName = DatabaseManager.getCurrentDatabaseNN(implementation.getActivity()).name;
                        JSONObject payload = EmailV2.this.getSendRequestPayload();
                        script.runOnUiThread(() -> {
                            MasterWS masterWS = new MasterWS(implementation.getActivity(), true, false, false);

                            masterWS.addEventListener(new Request.EventListener<JSONObject>() {
                                @Override
                                public void onSuccess(String requestID, JSONObject response) {
                                    script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(true)}));
                                }

                                @Override
                                public void onError(String requestID, String errorCode, String errorMessage) {
                                    // A blank server message becomes "Unknown error", so a failed
                                    // send always leaves messageerror non-empty.
                                    EmailV2.this.errorMessage = StringUtils.defaultIfBlank(errorMessage, "Unknown error");
                                    script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(false)}));
                                }
                            }).request("email_send", new HashMap<String, String>() {{
                                put("db", dbName);
                            }}, payload);
                        });
                        // Suspends until onSuccess or onError resumes the script with a single
                        // boolean.
                        return script.yield().arg(1);
                    } else {
                        return LuaValue.NIL;
                    }
                }
            });
        }

        /**
         * Builds the body for the "email_send" request from the current fields. With org.json,
         * putting a null value removes the key, so unset properties are left out rather than sent
         * as null. A JSONException is swallowed and the partly filled object is returned.
         */
        private JSONObject getSendRequestPayload() {
            final JSONObject json = new JSONObject();

            try {
                JSONArray cc = new JSONArray();
                JSONArray bcc = new JSONArray();
                for (String s : this.cc) cc.put(s);
                for (String s : this.bcc) bcc.put(s);

                JSONArray jsonAttachments = new JSONArray();
                for (Pair<String, String> attachment : this.attachments) {
                    JSONObject jsonAttachment = new JSONObject();
                    jsonAttachment.put("filename", attachment.first);
                    jsonAttachment.put("content", attachment.second);
                    jsonAttachments.put(jsonAttachment);
                }

                json.put("from", this.from);
                json.put("fromName", this.fromName);
                json.put("to", this.to);
                json.put("cc", cc);
                json.put("bcc", bcc);
                json.put("subject", this.subject);
                json.put("replyTo", this.replyTo);
                json.put("html", this.bodyHTML);
                json.put("text", this.bodyText);
                json.put("attachments", jsonAttachments);
            } catch (JSONException e) {
            }

            return json;
        }
    }

    /**
     * Email object for Lua
     */
    public static class EMail extends LuaTable {
        /**
         * Every property starts with a non-nil default, so send can call tojstring and toint on
         * them without null checks. Defaults are "", 0 and false.
         */
        public EMail(WeakReference<Program.Implementation> impl, Script script) {
            this.impl = impl;

            this.set("username", LuaValue.valueOf(""));
            this.set("password", LuaValue.valueOf(""));
            this.set("smtpserver", LuaValue.valueOf(""));
            this.set("portserver", LuaValue.valueOf(0));
            this.set("enablessl", LuaValue.valueOf(false));
            this.set("subject", LuaValue.valueOf(""));
            this.set("body", LuaValue.valueOf(""));
            this.set("sendfrom", LuaValue.valueOf(""));
            this.set("sendto", LuaValue.valueOf(""));
            this.set("messageerror", LuaValue.valueOf(""));
            this.set("bodydocument", LuaValue.NIL);

            // Attachments are recorded as PDF files on disk. Only their absolute paths are passed
            // to the mail builder at send time, so the files must still exist then.
            this.set("adddocument", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue doc, LuaValue nomefinale) {
                    if (doc instanceof PrintDocument) {
                        Program.Implementation impl = EMail.this.impl.get();
                        if (impl != null) {
                            script.runOnUiThread(() -> {
                                PrintManagerUI.launchPrintToFile(impl.getActivity(), ((PrintDocument) doc).getPrintManager(), nomefinale.tojstring(), impl.getProgressOverlay(), (File file) -> {
                                    EMail.this.listDocument.add(new Attachment(file, file.getName(), "application/pdf"));
                                    // Resumes the yield below once the printed file has been
                                    // recorded.
                                    script.resume();
                                });
                            });
                            script.yield();
                        }
                    }
                    return LuaValue.NIL;
                }
            });
            this.set("cleardocument", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EMail.this.listDocument.clear();
                    return LuaValue.NIL;
                }
            });
            this.set("addfile", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    return LuaValue.NIL;
                }
            });
            this.set("clearfile", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.NIL;
                }
            });

            this.set("addcc", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    EMail.this.listCC.add(param.tojstring());
                    return LuaValue.NIL;
                }
            });
            this.set("addbcc", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    EMail.this.listNCC.add(param.tojstring());
                    return LuaValue.NIL;
                }
            });
            this.set("clearcc", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EMail.this.listCC.clear();
                    return LuaValue.NIL;
                }
            });
            this.set("clearbcc", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    EMail.this.listNCC.clear();
                    return LuaValue.NIL;
                }
            });

            // Returns true or false, delivered by whichever path in send resumes the script. That
            // is either a builder callback or the exception handler.
            this.set("send", new ZeroArgFunction() {
                @Override
                public LuaValue call() {

                    script.runOnUiThread(() -> {
                        EMail.this.send(script);
                    });

                    return script.yield().arg(1);
                }
            });
        }

        /**
         * Must always end in exactly one script.resume. Otherwise the script that yielded in
         * "send" stays suspended. Every exit path also hides the progress overlay it showed.
         */
        private void send(final Script script) {
            this.set("messageerror", LuaValue.valueOf("")); // Azzera il messaggio di errore
            try {
                showProgress();
                MaildroidX.Builder mail = new MaildroidX.Builder()

                        .type(MaildroidXType.PLAIN)
                        .from(this.get("sendfrom").tojstring())
                        .to(this.get("sendto").tojstring())
                        .subject(this.get("subject").tojstring())
                        .body(this.get("body").tojstring())
                        .smtp(this.get("smtpserver").tojstring())
                        .smtpUsername(this.get("username").tojstring())
                        .smtpPassword(this.get("password").tojstring())
                        .port(String.valueOf(this.get("portserver").toint()))
                        .isStartTLSEnabled(ScriptLibraryUtils.isTruthy(this.get("enablessl")));

                // A PrintDocument in bodydocument replaces the plain body and switches the message
                // to HTML. Any other value keeps the plain-text body.
                LuaValue doc = this.get("bodydocument");
                if (doc instanceof PrintDocument) {
                    mail.type(MaildroidXType.HTML);
                    mail.body(((PrintDocument) doc).compileSinglePageHtml());
                }

                // One address and several addresses go through different builder overloads. An
                // empty list sets no cc at all. The same rule applies to bcc and attachments
                // below.
                if (listCC.size() == 1) mail.cc(listCC.get(0));
                else if (listCC.size() > 1) mail.cc(listCC);

                if (listNCC.size() == 1) mail.bcc(listNCC.get(0));
                else if (listNCC.size() > 1) mail.bcc(listNCC);

                List<String> listAttach = getAttachmentsPaths();
                if (listAttach.size() == 1) mail.attachment(listAttach.get(0));
                else if (listAttach.size() > 1) mail.attachments(listAttach);

                mail.onCompleteCallback(new MaildroidX.onCompleteCallback() {
                    @Override
                    public void onSuccess() {
                        EMail.this.hideProgress();
                        script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(true)}));
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        EMail.this.set("messageerror", LuaValue.valueOf(StringUtils.defaultIfBlank(errorMessage, "Unknown error")));
                        EMail.this.hideProgress();
                        script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(false)}));
                    }

                    @Override
                    public long getTimeout() {
                        return 500L;
                    }
                }).send();
            } catch (Exception e) {
                // Failures thrown while building or sending are reported as "ClassName: message".
                this.set("messageerror", LuaValue.valueOf(e.getClass().getSimpleName() + ": " + e.getMessage()));
                this.hideProgress();
                script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(false)}));
            }
        }

        private List<String> getAttachmentsPaths() {
            List<String> list = new ArrayList<>();
            for (Attachment att : listDocument) list.add(att.file.getAbsolutePath());
            return list;
        }

        /**
         * filename and mime are stored but not read here. Only file is used to build attachment
         * paths.
         */
        private static class Attachment {
            public File file;
            public String filename;
            public String mime;

            public Attachment(File file, String filename, String mime) {
                this.file = file;
                this.filename = filename;
                this.mime = mime;
            }
        }

        private void showProgress() {
            Program.Implementation impl = this.impl.get();
            if (impl != null && impl.getProgressOverlay() != null) {
                impl.getProgressOverlay().show();
            }
        }

        private void hideProgress() {
            Program.Implementation impl = this.impl.get();
            if (impl != null && impl.getProgressOverlay() != null) {
                impl.getProgressOverlay().hide();
            }
        }

        private final WeakReference<Program.Implementation> impl;
        private final List<String> listCC = new ArrayList<>();
        private final List<String> listNCC = new ArrayList<>();
        private final List<Attachment> listDocument = new ArrayList<>();
    }

    /**
     * PrintDocument object for Lua
     */
    public static class PrintDocument extends LuaTable {
        /**
         * Loads the named template from so_prints. A missing template, or any failure while
         * building the PrintManager, surfaces to the script as a LuaError.
         */
        public PrintDocument(WeakReference<Activity> weakActivity, Syncone syncone, String templateName, Operazionale.DataSource dataSource, ProgressOverlayUtil progressOverlay, FragmentManager fragmentManager, Script script) {
            ContentValues mod = syncone.modelForTable("so_prints", templateName);
            if (mod == null)
                 throw new LuaError("Print template not found in database.");

            try {
                 SynconeFileManager fm = syncone.getDatabase().fileManager(weakActivity.get());
                 this.printManager = PrintManager.createWithTemplate(weakActivity.get(), syncone, fm, new JSONObject(mod.getAsString("printmobile")), dataSource);
            } catch (Exception e) {
                 throw new LuaError(e);
            }

            // These values are read once from the template format. Later changes to the print
            // manager do not update them.
            this.set("landscape", LuaValue.valueOf(this.printManager.getTemplateFormat().landscape));
            this.set("pagewidth", LuaValue.valueOf(this.printManager.getTemplateFormat().boxW));
            this.set("pageheight", LuaValue.valueOf(this.printManager.getTemplateFormat().boxH));

            // Appends the pages already compiled in arg, along with the files it needs. If arg has
            // not run compileHtml yet, it contributes no pages. A non-PrintDocument argument fails
            // the cast.
            this.set("adddocument", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue arg) {
                    PrintDocument.this.html.addAll(((PrintDocument) arg).html);
                    // The multi-page list is reset to the full accumulated list each time, so the
                    // manager always sees every page in order.
                    PrintDocument.this.printManager.setMultiHtml(PrintDocument.this.html);
                    PrintDocument.this.printManager.addRequireFilesFromPrintManager(((PrintDocument) arg).printManager);
                    return LuaValue.NIL;
                }
            });
            this.set("gethtml", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(StringUtils.join(PrintDocument.this.html, ""));
                }
            });
            // Does not yield. The script carries on while the print UI is shown.
            this.set("show", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    Activity activity = weakActivity.get();
                    if (activity != null) {
                        script.runOnUiThread(() -> {
                            PrintManagerUI.launchPrint(activity, PrintDocument.this.printManager, progressOverlay, fragmentManager, PrintDocument.this.emailsTo);
                        });
                    }
                    return NIL;
                }
            });
            // Returns the upload result, or "" when printing produces no file or the activity is
            // gone.
            this.set("uploadtoserver", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue destPath) {
                    Activity activity = weakActivity.get();
                    if (activity != null) {
                        script.runOnUiThread(() -> {
                            PrintManagerUI.launchPrintToFile(activity, PrintDocument.this.printManager, progressOverlay, (File file) -> {
                                ScriptLibraryUtils.uploadTemporaryFileInBackground(syncone, file, destPath.tojstring(), result -> {
                                    script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(result)}));
                                });
                            }, () -> {
                                // This callback fires when no file is produced. It resumes with ""
                                // so the yield below does not stay suspended.
                                script.resume(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf("")}));
                            });
                        });
                        return script.yield().arg(1);
                    } else {
                        return LuaValue.valueOf("");
                    }
                }
            });
        }

        public PrintManager getPrintManager() {
            return printManager;
        }

        public void addEmailsTo(List<String> emails) {
            this.emailsTo.addAll(emails);
        }

        /**
         * Each call appends one more compiled page. Calling it twice without changing data
         * duplicates the page.
         */
        public void compileHtml() {
            try {
                this.html.add(this.printManager.compileHTML());
                this.printManager.setMultiHtml(this.html);
            } catch (Exception e) {
                throw new LuaError(e);
            }
        }

        /**
         * Builds one HTML page for use as an email body. It does not touch the accumulated html
         * list.
         */
        public String compileSinglePageHtml() {
            try {
                String debugHtml = this.printManager.compileHTML(true,true);
                debugHtml = this.printManager.compilePageHTML(debugHtml,true);
                return debugHtml;
            } catch (Exception e) {
                throw new LuaError(e);
            }
        }

        /**
         * Compiled pages, in order. They are shared with the print manager through setMultiHtml.
         */
        private final List<String> html = new ArrayList<>();
        private final PrintManager printManager;
        /**
         * Addresses passed to the print UI by show. They are only ever added to here.
         */
        private final List<String> emailsTo = new ArrayList<>();
    }

    /**
     * Oggetto Element di XML per LUA
     */
    public static class XMLElement extends LuaTable {
        public XMLElement(Element element) {
            this.element = element;

            this.set("setvalue", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    // Replaces all child nodes of the element with a single text node.
                    XMLElement.this.element.setTextContent(param.tojstring());
                    return LuaValue.NIL;
                }
            });
            this.set("getvalue", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(XMLElement.this.element.getTextContent());
                }
            });
            // Returns a Lua list, indexed from 1, of wrappers around the live attribute nodes. An
            // element with no attributes gives an empty list.
            this.set("getattributes", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    List<LuaValue> list = new ArrayList<>();
                    NamedNodeMap attributes = XMLElement.this.element.getAttributes();
                    if (attributes != null) {
                        for (int i = 0; i < attributes.getLength(); i++) {
                            org.w3c.dom.Attr attr = (org.w3c.dom.Attr) attributes.item(i);
                            list.add(new XMLAttribute(attr));
                        }
                    }
                    return LuaValue.listOf(list.toArray(new LuaValue[list.size()]));
                }
            });
            // param must be an XMLAttribute. Under DOM rules, an existing attribute with the same
            // name is replaced.
            this.set("appendattribute", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    XMLElement.this.element.setAttributeNode(((XMLAttribute) param).getAttribute());
                    return LuaValue.NIL;
                }
            });
            // The attribute must belong to this element. Otherwise the DOM throws NOT_FOUND_ERR.
            this.set("removeattribute", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    XMLElement.this.element.removeAttributeNode(((XMLAttribute) param).getAttribute());
                    return LuaValue.NIL;
                }
            });
            // Under DOM rules, a child already in the tree is moved rather than copied. param must
            // be an XMLElement.
            this.set("appendchild", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    XMLElement.this.element.appendChild(((XMLElement) param).getElement());
                    return LuaValue.NIL;
                }
            });
        }

        private final Element element;

        public Element getElement() {
            return element;
        }
    }

    /**
     * Oggetto Attribute di XML per Lua
     */
    public static class XMLAttribute extends LuaTable {
        public XMLAttribute(Attr node) {
            this.attribute = node;

            this.set("setvalue", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue param) {
                    // Changes the live DOM attribute, so the owning element sees the new value at
                    // once.
                    XMLAttribute.this.attribute.setValue(param.tojstring());
                    return LuaValue.NIL;
                }
            });
            this.set("getvalue", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(XMLAttribute.this.attribute.getValue());
                }
            });
        }

        private final Attr attribute;

        public Attr getAttribute() {
            return attribute;
        }
    }

}
