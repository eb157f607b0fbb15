package info.done.nios4.report;

import android.content.ContentValues;

import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportUtils {

	private ReportUtils() {
	}

	/**
	 * Script reports keep their Lua code, encrypted, in the BODY of reportbody; table reports have
	 * TAB and CDATE there instead.
	 */
	public static boolean isScript(ContentValues report) {
		try {
			return new JSONObject(report.getAsString("reportbody")).has("BODY");
		} catch (JSONException | NullPointerException e) {
			return false;
		}
	}

	/**
	 * Editable field of a parameters panel; dimCampo is its width in the panel row (style L).
	 */
	public static SynconeCampo buildParameterField(String nome, String etichetta, int tipoCampo, int dimCampo, Object filtro, SynconeCampo.Owner owner) {
		SynconeCampo campo = new SynconeCampo(nome, tipoCampo, filtro, owner, null);
		campo.setEtichetta(etichetta);
		campo.setPermessiEditazione(Integer.MAX_VALUE);
		campo.setPermessiVisualizzazione(Integer.MAX_VALUE);
		try {
			campo.setJsonStile(new JSONObject().put("L", dimCampo));
		} catch (JSONException ignored) {
		}
		return campo;
	}

	/**
	 * Read-only separator (type 11) with its own name, so several can sit in one panel.
	 */
	public static SynconeCampo buildParameterFieldHeader(String etichetta, SynconeCampo.Owner owner) {
		SynconeCampo campo = buildParameterField("sep_" + SynconeUtils.randomGguid(), etichetta, 11, 1, null, owner);
		campo.setPermessiEditazione(0);
		return campo;
	}
}
