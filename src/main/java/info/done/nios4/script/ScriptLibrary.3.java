package info.done.nios4.script;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.lorenzostanco.utils.Request;
import info.done.syncone.SynconeCampo;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static info.done.nios4.script.ScriptLibraryUtils.getJsonFromLuaValue;
import static info.done.nios4.script.ScriptLibraryUtils.getLuaValueFromJson;
import static info.done.nios4.script.ScriptLibraryUtils.getStringsMapFromLuaValue;
import static info.done.nios4.script.ScriptLibraryUtils.isTruthy;

public class ScriptLibrary {

    /**
     * Lua wrapper around a DOM attribute. getvalue and setvalue act directly on the wrapped node.
     */
    public static class XMLAttribute extends LuaTable {
        private final Attr attribute;

        public XMLAttribute(Attr attribute) {
            this.attribute = attribute;

            set("setvalue", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue setvalueValue) {
                    attribute.setValue(setvalueValue.tojstring());
                    return NIL;
                }
            });

            set("getvalue", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf(attribute.getValue());
                }
            });

        }

        public Attr getAttribute() {
            return attribute;
        }
    }

    public static class XMLDocument extends LuaTable {
        private final Document document;

        public XMLDocument(WeakReference<FragmentActivity> contextRef, Script script) {
            try {
                // A parser configuration failure is rethrown as a LuaError, so the script sees a
                // Lua error instead of a checked exception.
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (ParserConfigurationException e) {
                throw new LuaError(e);
            }

            set("createattribute", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // With one argument this creates a plain attribute. With more, it creates
                    // prefix:name from arguments 1 and 2, with the value taken from argument 3.
                    if (args.narg() == 1) {
                        return new XMLAttribute(document.createAttribute(args.arg(1).tojstring()));
                    } else {
                        Attr a = document.createAttribute(args.arg(1).tojstring() + ":" + args.arg(2).tojstring());
                        a.setValue(args.arg(3).tojstring());
                        return new XMLAttribute(a);
                    }
                }
            });

            set("createelement", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // With more than one argument the order is prefix, local name, namespace URI.
                    if (args.narg() == 1) {
                        return new XMLElement(document.createElement(args.arg(1).tojstring()));
                    } else {
                        Element e = document.createElementNS(args.arg(3).tojstring(), args.arg(1).tojstring() + ":" + args.arg(2).tojstring());
                        return new XMLElement(e);
                    }
                }
            });

            set("appendchild", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // A single argument must be an XMLElement. Two arguments add a processing
                    // instruction with target and data.
                    if (args.narg() == 1) {
                        document.appendChild(((XMLElement) args.arg(1)).getElement());
                    } else {
                        document.appendChild(document.createProcessingInstruction(args.arg(1).tojstring(), args.arg(2).tojstring()));
                    }
                    return NIL;
                }
            });

            set("save", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue saveValue) {
                    // Only the final name component is kept, so "a/b/c.xml" is written as "c.xml"
                    // in the documents folder.
                    String fileName = FilenameUtils.getName(saveValue.tojstring());
                    ScriptLibraryFileUtils.writeFileToDocumentsFolder(contextRef, script, fileName, documentToXML());
                    return NIL;
                }
            });
        }

        public Document getDocument() {
            return document;
        }

        /**
         * Serializes with 2-space indentation, an XML declaration and UTF-8. Any failure surfaces
         * in the script as a LuaError.
         */
        private String documentToXML() {
            try {
                StringWriter sw = new StringWriter();
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.transform(new DOMSource(document), new StreamResult(sw));
                return sw.toString();
            } catch (Exception ex) {
                throw new LuaError(ex);
            }
        }

        /**
         * This lets tostring on the document in Lua yield the XML text.
         */
        @Override
        public String tojstring() {
            return documentToXML();
        }
    }

    public static class HttpRequest extends LuaTable {
        private Map<String, String> headers = new HashMap<>();
        private String errorMessage = null;

        public HttpRequest(WeakReference<FragmentActivity> contextRef, Script script) {
            // accept and messageerror are read like plain fields through the metatable. Only
            // accept can be assigned.
            setmetatable(new ScriptLibraryUtils.PropertiesMetatable(){{
                set("accept", new ScriptLibraryUtils.PropertiesMetatable.Property(){

                    @Override
                    LuaValue get() {
                        return headers.containsKey("Accept")?valueOf(headers.get("Accept")):NIL;
                    }

                    @Override
                    void set(LuaValue acceptValue) {
                        headers.put("Accept", acceptValue.tojstring());
                    }

                });

                set("messageerror", ()->errorMessage!=null?valueOf(errorMessage):NIL);
            }});

            set("addheader", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue addheaderValue, LuaValue name) {
                    headers.put(addheaderValue.tojstring(), name.tojstring());
                    return NIL;
                }
            });

            set("clearheader", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Accept is kept across clearheader because it is also exposed as the accept
                    // property.
                    String accept = headers.get("Accept");
                    headers = new HashMap<>();
                    if(accept!=null)
                        headers.put("Accept", accept);
                    return NIL;
                }
            });

            set("sendget", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue urlValue, LuaValue convertValue) {
                    // The error is cleared on every send, so messageerror reports only the most
                    // recent request. A failed request returns nil.
                    errorMessage = null;
                    try {
                        return getResponse(Request.requestStringSync(urlValue.tojstring(), headers, "GET", null), isTruthy(convertValue));
                    } catch (IOException e) {
                        errorMessage = e.getMessage();
                        return NIL;
                    }
                }
            });

            set("sendpost", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue urlValue, LuaValue jsonortableValue, LuaValue convertValue) {
                    errorMessage = null;
                    try {
                        Object body = getJsonFromLuaValue(jsonortableValue);
                        return getResponse(Request.requestStringSync(urlValue.tojstring(), headers, "POST", body), isTruthy(convertValue));
                    } catch (IOException e) {
                        errorMessage = e.getMessage();
                        return NIL;
                    }
                }
            });

            set("sendform", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue urlValue, LuaValue tableorstringValue, LuaValue convertValue) {
                    errorMessage = null;
                    try {
                        // A table becomes a URL-encoded form body; anything else is sent as-is
                        String body = "";
                        Map<String,String> p = getStringsMapFromLuaValue(tableorstringValue);
                        if(p!=null)
                            for(String k: p.keySet()) {
                                // The separator goes in only after the first pair. For example,
                                // {a="x y", b="1"} becomes "a=x+y&b=1", with pair order following
                                // map iteration.
                                if(!StringUtils.isEmpty(body))
                                    body += "&";
                                body += URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(p.get(k), "UTF-8");
                            }
                        else
                            body = tableorstringValue.tojstring();
                        return getResponse(Request.requestStringSync(urlValue.tojstring(), headers, "POST", body), isTruthy(convertValue));
                    } catch (IOException e) {
                        errorMessage = e.getMessage();
                        return NIL;
                    }
                }
            });
        }

        /**
         * With convert set, the body is tried as a JSON object, then as an array, and otherwise
         * returned as a plain string. For example, "[1,2]" fails as an object and becomes a Lua
         * list.
         */
        private static LuaValue getResponse(String body, boolean convert) {
            if(convert)
                try {
                    return getLuaValueFromJson(new JSONObject(body));
                } catch (JSONException e) {
                    try {
                        return getLuaValueFromJson(new JSONArray(body));
                    } catch (JSONException e2) {
                        return getLuaValueFromJson(body);
                    }
                }
            else
                return valueOf(body);
        }
    }

    public static class FileInfo extends LuaTable {
        public FileInfo(String path) {
            set("name", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf(FilenameUtils.getName(path));
                }
            });
            set("dimension", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf(0);
                }
            });
            set("convertfiletobase64", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf("");
                }
            });
            set("convertfiletobase64zip", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf("");
                }
            });
        }
    }


    /**
     * Each pair becomes a table with tablename (first) and gguid (second), keeping the list order.
     */
    public static class DataSync extends LuaTable {
        public DataSync(List<Pair<String, String>> datalist) {
            LuaValue[] list = new LuaValue[datalist.size()];
            for(int i=0; i<datalist.size(); i++) {
                list[i] = new LuaTable();
                list[i].set("tablename", datalist.get(i).first);
                list[i].set("gguid", datalist.get(i).second);
            }
            set("datalist", listOf(list));
        }
    }


    /**
     * Script-side builder for a tabular form. fields and rows are handed to the form activity
     * through the getters, so changes made there are seen here.
     */
    public static class FormTable extends LuaTable {
        public final List<SynconeCampo> fields = new ArrayList<>();
        public final List<Map<String,SynconeCampo>> rows = new ArrayList<>();
        private final String uid;
        private final Script script;
        private String title;

        public FormTable(WeakReference<Context> contextRef, Script script) {
            title = "formtable";
            // A random uid identifies this table in the intent extra and in DismissEvent.
            uid = UUID.randomUUID().toString();
            this.script = script;

            set("addcheckcolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    addField(4, args);
                    return NIL;
                }
            });

            set("addcurrencycolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    SynconeCampo f = addField(5, args);
                    try {
                        // ND is read from argument 5. toint gives 0 when it is not a number. If
                        // put throws, the parameters are left unchanged.
                        f.setJsonParametri(f.getJsonParametriOrEmpty().put("ND", args.arg(5).toint()));
                    } catch (JSONException e) {}
                    return NIL;
                }
            });

            set("adddatecolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    // The date, date-hour and hour columns share type 18 and differ only in the
                    // dtype style value.
                    SynconeCampo f = addField(18, args);
                    try {
                        f.setJsonStile(f.getJsonStileOrEmpty().put("dtype", "data"));
                    } catch (JSONException e) {}
                    return NIL;
                }
            });

            set("adddatehourcolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    SynconeCampo f = addField(18, args);
                    try {
                        f.setJsonStile(f.getJsonStileOrEmpty().put("dtype", "dataora"));
                    } catch (JSONException e) {}
                    return NIL;
                }
            });

            set("addhourcolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    SynconeCampo f = addField(18, args);
                    try {
                        f.setJsonStile(f.getJsonStileOrEmpty().put("dtype", "ora"));
                    } catch (JSONException e) {}
                    return NIL;
                }
            });

            set("addnumbercolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    SynconeCampo f = addField(10, args);
                    try {
                        f.setJsonParametri(f.getJsonParametriOrEmpty().put("ND", args.arg(5).toint()));
                    } catch (JSONException e) {}
                    return NIL;
                }
            });

            set("addtextcolumn", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    addField(0, args);
                    return NIL;
                }
            });

            set("adddatarow", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    // Each row gets its own copy of every column defined so far, keyed by field
                    // name. Two columns with the same name collapse into one entry. Rows added
                    // earlier do not gain columns added later, and clearcolumns leaves existing
                    // rows untouched.
                    Map<String,SynconeCampo> r = new HashMap<>();
                    for(SynconeCampo f: fields)
                        r.put(f.getNomeCampo(), new SynconeCampo(f, null, null, null));
                    rows.add(r);
                    return new DataRow(null, "_", r, script);
                }
            });

            set("getrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    LuaValue[] list = new LuaValue[rows.size()];
                    for(int i=0; i<list.length; i++)
                        list[i] = new DataRow(null, "_", rows.get(i), script);
                    return listOf(list);
                }
            });

            set("countrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return valueOf(rows.size());
                }
            });

            set("clearrows", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    rows.clear();
                    return NIL;
                }
            });

            set("clearcolumns", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    fields.clear();
                    return NIL;
                }
            });

            set("closewithx", valueOf(true));

            set("show", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    Context context = contextRef.get();
                    if(context != null) {
                        // Registering before the sticky post lets onDismiss receive the dismiss
                        // event. The sticky post lets the activity fetch this table by uid after
                        // it starts.
                        script.runOnUiThread(() -> {
                            EventBus.getDefault().register(FormTable.this);
                            EventBus.getDefault().postSticky(FormTable.this);
                            Intent intent = new Intent(context, ScriptFormTableActivity.class);
                            intent.putExtra("formTableUID", uid);
                            context.startActivity(intent);
                        });

                        // Suspended until onDismiss resumes the script
                        script.yield();
                    }
                    return NIL;
                }
            });

            set("setwidth", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue valueValue) {
                    return NIL;
                }
            });

            set("setheight", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue valueValue) {
                    return NIL;
                }
            });

            set("settitle", new OneArgFunction() {
                @Override
                public LuaValue call(LuaValue valueValue) {
                    title = valueValue.tojstring();
                    return NIL;
                }
            });
        }

        public String getUid() {
            return uid;
        }

        public String getTitle() {
            return title;
        }

        public List<SynconeCampo> getFields() {
            return fields;
        }

        public List<Map<String, SynconeCampo>> getRows() {
            return rows;
        }

        public static class DismissEvent {
            public final String formTableUID;
            public final boolean closeWithX;

            public DismissEvent(String formTableUID, boolean closeWithX) {
                this.formTableUID = formTableUID;
                this.closeWithX = closeWithX;
            }
        }

        /**
         * Every shown FormTable is registered at the same time, so the uid check routes each
         * DismissEvent to its own table. It unregisters before resuming so a later event cannot
         * resume the script twice.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDismiss(DismissEvent e) {
            if(e.formTableUID.equals(uid)) {
                EventBus.getDefault().unregister(this);
                set("closewithx", valueOf(e.closeWithX));
                script.resume();
            }
        }

        private SynconeCampo addField(int type, Varargs args) {
            SynconeCampo f = new SynconeCampo(args.arg(1).tojstring(), type, null, null, null);
            f.setEtichetta(args.arg(2).tojstring());
            f.setEtichettaColonna(f.getEtichetta());
            // The width defaults to 150 when the third argument is missing or nil.
            f.setLarghezzaColonna(args.arg(3).optint(150));
            f.setVisualizzaColonna(isTruthy(args.arg(4)));
            // Both permissions are all-or-nothing, either Integer.MAX_VALUE or 0.
            f.setPermessiVisualizzazione(f.getVisualizzaColonna()?2147483647L:0L);
            // The edit permission comes from the last argument passed, whatever its position.
            // addtextcolumn(n,l,w,v,true) reads argument 5. addnumbercolumn(n,l,w,v,2,true) reads
            // argument 6.
            f.setPermessiEditazione(!isTruthy(args.arg(args.narg()))?0L:2147483647L);
            // Indices are 1-based and follow insertion order, so the first column gets 1. After
            // clearcolumns, numbering restarts at 1.
            f.setIndice(fields.size()+1);
            f.setIndiceColonna(f.getIndice());
            fields.add(f);
            return f;
        }
    }
}
