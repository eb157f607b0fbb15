/*
 * Evaluates numeric formulas written over [field], {field} and $constant variables. build
 * normalises the text once, dropping spaces and rewriting percent signs, and keeps it. Each
 * resolvedExpression call restarts from that text and replaces every variable with a number or
 * list from the constants map, or else from the DataSource. It then replaces IF, SUM, ROO, DAYS
 * and HOURS calls with their computed values, and computeResult hands the fully numeric text to
 * EvalEx. Variables holding strings are nested formulas, evaluated by child instances that share
 * the constants and DataSource; static helpers list a formula's variables and render text with
 * variable descriptions.
 */
package info.done.nios4.espressioni;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.udojava.evalex.Expression;

import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeUtils;

import java.lang.reflect.Array;
import java.math.MathContext;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import timber.log.Timber;

public class Operazionale
{
  public static final String K_LOCAL = "local";
  public static final String K_PARENT = "parent";
  public static final String K_CONSTANT = "constant";
  /** A [field], {field} or $constant variable of an expression. */
  public static final String VARIABLE_REGEX = "[$\\[{][a-zA-Z0-9_.#]+(?:[}\\]]|\\b)";

  /**
   * Working text, overwritten by every resolution and left null when variable substitution fails;
   * evaluate reads it right after resolvedExpression has set it.
   */
  private String expression = "";
  /**
   * Normalised form saved by build and the starting point of every resolution, so repeated calls
   * pick up current variable values.
   */
  private String originalExpression = "";

  private DataSource dataSource = null;
  /**
   * Looked up before the DataSource and keyed by the whole token with its marks, such as
   * "[price]"; passed on to every nested instance.
   */
  private Map<String, Object> constants = new HashMap<>();

  /**
   * Tokens being resolved by enclosing instances; a token found here counts as unresolvable, which
   * fails the whole substitution.
   */
  private Set<String> invalidatingVariables = new HashSet<>();

  /**
   * Receives the full token, such as "{qty}" or "$vat". String, Number, Boolean and array results
   * are understood; anything else, or null, fails the substitution.
   */
  public interface DataSource
  {
    Object valueForVariable(String variableName);
  }


  private Operazionale()
  {

  }

  /**
   * Null constants or source are allowed, and a null formula becomes empty. Percents are rewritten
   * before originalExpression is saved, so no resolution ever sees a raw percent sign.
   */
  public static Operazionale build(String expr, Map<String, Object> constants, DataSource source)
  {
    Operazionale op = new Operazionale();
    op.dataSource = source;
    if(constants != null) op.constants.putAll(constants);


    op.expression = StringUtils.defaultIfEmpty(expr, "").replace(" ", "");
    op.replacePercents();
    op.originalExpression = op.expression;
    return op;
  }

  public Number computeResult()
  {
    // A top-level call starts with no guarded tokens; nested evaluations call evaluate directly,
    // so the guard set they inherited stays.
    invalidatingVariables.clear();
    return evaluate();
  }

  /**
   * The value of the expression. The variables being resolved stay guarded, so a nested
   * expression that refers back to one of them gives null instead of recursing.
   */
  private Number evaluate()
  {
    // resolvedExpression must run first because it rewrites expression, which the next line
    // evaluates; a failed resolution returns null here.
    if(StringUtils.isBlank(resolvedExpression())) return null;
    try
    {
      // Any EvalEx failure, such as a syntax error, is logged and yields null.
      return new Expression(expression, MathContext.DECIMAL64).eval().doubleValue();
    }
    catch(Exception e)
    {
      Timber.e(e);
      return null;
    }
  }

  public String resolvedExpression()
  {
    // Each call restarts from the saved text, so an earlier failed attempt leaves no trace.
    expression = originalExpression;
    boolean variabiliSostituite = false;
    boolean funzioniRisolte = false;
    try
    {
      variabiliSostituite = replaceVariablesAndConstants();
      if(variabiliSostituite)
      {
        funzioniRisolte = resolveFunctions();
        // Functions are resolved only once every variable has been replaced; null is returned when
        // either step fails or throws.
        if(funzioniRisolte)return expression;
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  private void replacePercents()
  {
    // A percent sign becomes /100 unless it is followed by a digit, dot, bracket, brace, dollar,
    // parenthesis or letter: "50%" gives "50/100", while "10%3" stays a modulo.
    Pattern pattern = Pattern.compile("([0123456789.*]*)%(?![0-9.\\[{$(a-zA-Z])");
    Matcher matcher = pattern.matcher(expression);
    expression = matcher.replaceAll("$1/100");
  }

  private boolean replaceVariablesAndConstants()
  {
    expression = stringByReplacingVariablesAndConstantsInString(expression);
    // False both when a variable could not be resolved (null) and when nothing is left.
    return (StringUtils.isNotBlank(expression));
  }

  // ROO - functionROO
  // HOURS - functionHOURS
  // DAYS - functionDAYS
  // IF - functionIF
  // SUM - functionSUM
  private boolean resolveFunctions()
  {
    //fieldname( params ) ; params := espressione con fieldname e parentesi
    StringBuilder buf = new StringBuilder();
    // offset marks the end of the text already copied to buf; matches starting before it lie
    // inside an argument already handled and are skipped.
    int offset = 0;
    int parentheses = 0;
    boolean result = true;
    Pattern pattern = Pattern.compile("[a-zA-Z]+\\(");
    Matcher matcher = pattern.matcher(expression);
    // Each match is a name followed by '('; the name must be one of the five known ones, compared
    // ignoring case, or the resolution fails.
    while(matcher.find())
    {
      if(matcher.start() >= offset)
      {
        Number fxValueExpr = null;
        String group = matcher.group();
        int start = (group.indexOf("(") + matcher.start());
        int end = start;
        String fx = group.substring(0, group.indexOf("("));
        parentheses = 0;
        // Counts parentheses from the opening one until they balance: for "2*ROO(1/3)+1", start is
        // 5, end stops at 10, the argument is "1/3" and the text becomes "2*0.33+1".
        do
        {
          if(expression.charAt(end) == '(') parentheses += 1;
          else if(expression.charAt(end) == ')') parentheses -= 1;
          end += 1;
        } while(end < expression.length() && parentheses > 0);
        // Unbalanced parentheses leave fxValueExpr null, which fails the whole resolution just as
        // an unknown name does.
        if(parentheses == 0)
        {
          String p = expression.substring(start + 1, end - 1);
          if(fx.equalsIgnoreCase("IF")) fxValueExpr = functionIF(p);
          else if(fx.equalsIgnoreCase("SUM")) fxValueExpr = functionSUM(p);
          else if(fx.equalsIgnoreCase("ROO")) fxValueExpr = functionROO(p);
          else if(fx.equalsIgnoreCase("DAYS")) fxValueExpr = functionDAYS(p);
          else if(fx.equalsIgnoreCase("HOURS")) fxValueExpr = functionHOURS(p);
        }
        if(fxValueExpr == null)
        {
          result = false;
          break;
        }
        // prima della funzione
        buf.append(expression.substring(offset, matcher.start()));
        buf.append(formatNumberForExpression(fxValueExpr));
        // in nuovo offset
        offset = end;
      }
    }
    if(result)
    {
      // Text after the last call is copied only on success; on failure, expression keeps its
      // variable-substituted form.
      buf.append(expression.substring(offset));
      expression = buf.toString();
    }
    return result;
  }


  private String stringByReplacingVariablesAndConstantsInString(String expr)
  {
    Pattern pattern = Pattern.compile(VARIABLE_REGEX);
    Matcher matcher = pattern.matcher(expr);
    StringBuilder buf = new StringBuilder();
    int offset = 0;
    boolean opFinito = false;
    boolean result = true;
    while(!opFinito && matcher.find())
    {
      String field = matcher.group();
      Number fieldValueExpr = null;
      String fieldValueStrExpr = null;
      // A guarded token skips every lookup, so it ends in the failure branch below.
      if(!invalidatingVariables.contains(field))
      {
        Object fieldValue = constants.get(field);
        if(fieldValue == null && dataSource != null)
        {
          fieldValue = dataSource.valueForVariable(field);
          // Only $ values coming from the DataSource are converted: a decimal comma becomes a dot,
          // then SynconeCampo.objToDouble turns the value into a number.
          if(field.startsWith("$"))
          {
            //TRATTAMENTO SPECIALE PLACEHOLDERS CONSTANTS
            if(fieldValue != null && fieldValue instanceof String)
            {
              fieldValue = StringUtils.replace((String) fieldValue, ",", ".");
            }
            fieldValue = SynconeCampo.objToDouble(fieldValue);
          }
        }

        if(fieldValue instanceof String)
        {
          // A string is a nested formula, and the child inherits the guard set plus this token.
          // With [a] set to "[a]+1", the inner [a] is unresolvable, so [a] fails instead of
          // looping. With [a] = "[b]*2" and [b] = 3, "[a]+1" becomes "6.0+1".
          Operazionale opInterno = build((String) fieldValue, constants, dataSource);
          opInterno.invalidatingVariables.addAll(invalidatingVariables);
          opInterno.invalidatingVariables.add(field);
          fieldValueExpr = opInterno.evaluate();
        }
        else if(fieldValue instanceof Number)
        {
          fieldValueExpr = (Number) fieldValue;
        }
        else if(fieldValue instanceof Boolean)
        {
          // TRUE CONVERSION NUMERIC/BOOL == 1/0
          fieldValueExpr = (Boolean) fieldValue ? 1L : 0L;
        }
        else if((fieldValue != null) && fieldValue.getClass().isArray())
        {
          // Array elements are joined with commas, as SUM expects: {2,3,4} becomes "2,3,4".
          // Elements use their own toString, not formatNumberForExpression.
          int arrayLength = Array.getLength(fieldValue);
          Object[] array = new Object[arrayLength];
          for(int i = 0; i < arrayLength; ++i)
          {
            array[i] = Array.get(fieldValue, i);
          }
          fieldValueStrExpr = StringUtils.join(array, ",");
        }
      }
      if(fieldValueExpr != null)
      {
        // prima della variabile
        buf.append(expr.substring(offset, matcher.start()));
        buf.append(formatNumberForExpression(fieldValueExpr));
        // in nuovo offset
        offset = matcher.end();
      }
      else if(fieldValueStrExpr != null)
      {
        // prima della variabile
        buf.append(expr.substring(offset, matcher.start()));
        buf.append(fieldValueStrExpr);
        // in nuovo offset
        offset = matcher.end();
      }
      else
      {
        // Stops at the first unresolved token; the caller then gets null for the whole text.
        opFinito = true;
        result = false;
      }
    }
    if(result)
    {
      buf.append(expr.substring(offset));
      return buf.toString();
    }
    else
    {
      return null;
    }
  }

  private Number functionSUM(String p)
  {
    // SUM of an empty or unresolvable argument is 0, not null.
    if(StringUtils.isBlank(p)) return 0d;
    Operazionale opInterno = build(p, constants, dataSource);
    String args = opInterno.resolvedExpression();
    if(StringUtils.isBlank(args)) return 0d;
    try
    {
      // Commas become plus signs, so "2,3,4" evaluates as 2+3+4 = 9, at DECIMAL32 precision.
      p = args.replace(",", "+");
      Number r = new Expression(p, MathContext.DECIMAL32).eval().doubleValue();
      return r;
    }
    catch(Exception e)
    {
      Timber.e(e);
      return null;
    }
  }

  private Number functionROO(String p)
  {
    Operazionale opInterno = build(p, constants, dataSource);
    String args = opInterno.resolvedExpression();
    // Unlike SUM, an unresolvable argument here makes ROO fail.
    if(StringUtils.isBlank(args)) return null;
    try
    {
      Number r = new Expression(args, MathContext.DECIMAL32).eval().doubleValue();
      // Rounds to two decimals with halves going up: 1/3 gives 0.33 and 0.125 gives 0.13.
      double R = ((double) Math.round(r.doubleValue() * 100)) / 100;
      return R;
    }
    catch(Exception e)
    {
      Timber.e(e);
      return null;
    }
  }

  private Number functionIF(String p)
  {
    Operazionale opInterno = Operazionale.build(p, constants, dataSource);
    // The whole argument is resolved first, so variables and nested calls are already numbers when
    // it is split.
    String pRes = opInterno.resolvedExpression();
    if(StringUtils.isBlank(pRes)) return null;
    // Expects condition?then:else. StringUtils.split drops empty pieces, and any further ? or :
    // inside a branch changes the piece count and gives null.
    String[] ifArr = StringUtils.split(pRes, "?");
    if(ifArr.length != 2) return null;
    String[] anyArr = StringUtils.split(ifArr[1], ":");
    if(anyArr.length != 2) return null;
    // if
    String condition = ifArr[0];
    opInterno = Operazionale.build(condition, constants, dataSource);
    if(StringUtils.isBlank(opInterno.resolvedExpression())) return null;
    try
    {
      // condition comes from the resolved text, so it is already numeric; "5>3?10:20" evaluates
      // 5>3 to 1 and picks 10.
      Number conditionValue = new Expression(condition, MathContext.DECIMAL64).eval().doubleValue();
      String fieldValueExpr;
      // Any value more than 0.000001 away from zero counts as true.
      if(Math.abs(conditionValue.doubleValue()) > 0.000001)
      {
        // allora
        fieldValueExpr = anyArr[0];
      }
      else
      {
        // altrimenti
        fieldValueExpr = anyArr[1];
      }
      opInterno = Operazionale.build(fieldValueExpr, constants, dataSource);
      // computeResult gives the chosen branch a fresh guard set.
      return opInterno.computeResult();
    }
    catch(Exception e)
    {
      Timber.e(e);
      return null;
    }
  }

  private Number functionDAYS(String p)
  {
    return functionDateInterval(p, TimeUnit.DAYS);
  }

  private Number functionHOURS(String p)
  {
    return functionDateInterval(p, TimeUnit.HOURS);
  }

  private Number functionDateInterval(String p, TimeUnit unitaDurataFiltro)
  {
    Operazionale opInterno = Operazionale.build(p, constants, dataSource);
    String pRes = opInterno.resolvedExpression();
    if(StringUtils.isBlank(pRes)) return null;
    // The argument is two tid values separated by a colon; the result is the first minus the
    // second, so a later first date gives a positive count.
    String[] dateArr = StringUtils.split(pRes, ":");
    if(dateArr.length != 2) return null;
    try
    {
      long tid0 = Double.valueOf(dateArr[0]).longValue();
      long tid1 = Double.valueOf(dateArr[1]).longValue();
      // A zero tid on either side gives 0 rather than an interval.
      if(tid0 == 0 || tid1 == 0) return 0d;
      Date d0 = SynconeUtils.getDateFromTid(tid0);
      Date d1 = SynconeUtils.getDateFromTid(tid1);
      long differenzaMs = d0.getTime() - d1.getTime();
      return convertTimeUnit(differenzaMs, TimeUnit.MILLISECONDS, unitaDurataFiltro);
    }
    catch(NumberFormatException nfe)
    {
      // A non-numeric tid gives null, which fails the enclosing resolution.
      return null;
    }
  }


  // === funzioni pubbliche helper

  public static Set<String> variablesInExpression(String expression)
  {
    // Tokens keep their marks, duplicates collapse and a null expression gives an empty set.
    Set<String> set = new HashSet<>();
    if(expression != null)
    {
      Pattern pattern = Pattern.compile(VARIABLE_REGEX);
      Matcher matcher = pattern.matcher(expression);
      while(matcher.find())
      {
        String nomeCampo = matcher.group();
        set.add(nomeCampo);
      }
    }
    return set;
  }

  /**
   * Sorts a formula's variables by mark into the K_LOCAL, K_PARENT and K_CONSTANT sets, with marks
   * removed: "[a]+{b}*$c" gives a, b and c. All three keys are present even when their sets are
   * empty.
   */
  public static Map<String, Set<String>> expressionFieldsNames(String expression)
  {
    Set<String> nomeCampi = new HashSet<>();
    Set<String> nomeCampiParent = new HashSet<>();
    Set<String> nomeCampiCostanti = new HashSet<>();
    if(expression != null)
    {
      Pattern pattern = Pattern.compile(VARIABLE_REGEX);
      Matcher matcher = pattern.matcher(expression);
      while(matcher.find())
      {
        String group = matcher.group();
        char firstChar = group.charAt(0);
        switch(firstChar)
        {
          case '[':
          {
            String nomeCampo = group.substring(1, group.length() - 1);
            nomeCampi.add(nomeCampo);
            break;
          }
          case '{':
          {
            String nomeCampo = group.substring(1, group.length() - 1);
            nomeCampiParent.add(nomeCampo);
            break;
          }
          case '$':
          {
            String nomeCampo = group.substring(1);
            nomeCampiCostanti.add(nomeCampo);
            break;
          }
        }
      }
    }
    Map<String, Set<String>> map = new HashMap<>();
    map.put(K_LOCAL, nomeCampi);
    map.put(K_PARENT, nomeCampiParent);
    map.put(K_CONSTANT, nomeCampiCostanti);
    return map;
  }


  public static String stringByReplacingVariableDescription(Context context,
                                                            String string,
                                                            ContentValues valori,
                                                            DataSource datasource,
                                                            Map<String, Map<String, Object>> metadati)
  {
    // Defaults to no SQL escaping and short descriptions.
    return stringByReplacingVariableDescription(context, string, valori, datasource, metadati, false);
  }

  public static String stringByReplacingVariableDescription(Context context,
                                                            String string,
                                                            ContentValues valori,
                                                            DataSource datasource,
                                                            Map<String, Map<String, Object>> metadati,
                                                            boolean escapeString)
  {
    // Defaults to short descriptions.
    return stringByReplacingVariableDescription(context, string, valori, datasource, metadati, escapeString, false);
  }

  public static String stringByReplacingVariableDescription(Context context,
                                                            String stringa,
                                                            ContentValues valori,
                                                            DataSource datasource,
                                                            Map<String, Map<String, Object>> metadati,
                                                            boolean escapeString,
                                                            boolean longDescription)
  {
    // A null string gives ""; a string without variables comes back unchanged, because sb stays
    // null.
    if(stringa == null)
    {
      return "";
    }

    Map<String, Object> vars = null;
    if(valori != null)
    {
      vars = new HashMap<>(valori.size());
      for(String key : valori.keySet())
      {
        Object val = valori.get(key);
        char prefix = key.charAt(0);
        if(prefix == '$' || prefix == '[' || prefix == '{')
        {
          vars.put(key, val);
        }
        else
        {
          // Keys without a mark are stored as local fields, so "price" answers the token
          // "[price]".
          vars.put("[" + key + "]", val);
        }
      }
    }

    StringBuilder sb = null;
    int offset = 0;
    Pattern pattern = Pattern.compile(VARIABLE_REGEX);
    Matcher matcher = pattern.matcher(stringa);
    while(matcher.find())
    {
      String key = matcher.group();
      Object value = vars != null ? vars.get(key) : null;
      String valueDescription = null;
      // valori is consulted first, then the DataSource; a variable found in neither is replaced by
      // empty text.
      if(value == null && datasource != null)
      {
        value = datasource.valueForVariable(key);
      }
      if(value == null)
      {
        value = "";
      }
      if(sb == null)
      {
        sb = new StringBuilder("");
      }

      // prima della variabile
      sb.append(stringa.substring(offset, matcher.start()));
      if(metadati == null)
      {
        // no metadati? Value as string
        if(escapeString)
        {
          // sqlEscapeString wraps the text in single quotes and doubles inner ones, so O'Neil
          // becomes 'O''Neil'.
          value = DatabaseUtils.sqlEscapeString(String.valueOf(value));
        }
        sb.append(value);
      }
      else
      {
        // Metadata is keyed by the bare name, so [qty] and {qty} share one entry; a missing
        // fieldtype counts as 0.
        Map<String, Object> dizionarioCampo = metadati.get(variableByRemovingMarksFromString(key));
        if(dizionarioCampo != null)
        {
          Integer tipoCampo = (Integer) dizionarioCampo.get("fieldtype");
          tipoCampo = tipoCampo != null ? tipoCampo : 0;
          JSONObject param = (JSONObject) dizionarioCampo.get("param");
          JSONObject style = (JSONObject) dizionarioCampo.get("style");
          valueDescription = SynconeCampoView.valueDescriptionForTipoCampo(context, tipoCampo, value, param, style, longDescription);
          if(escapeString)
          {
            valueDescription = DatabaseUtils.sqlEscapeString(valueDescription);
          }
          sb.append(valueDescription);
        }
        else
        {
          // no metadati for variable? Value as string
          if(escapeString)
          {
            value = DatabaseUtils.sqlEscapeString(String.valueOf(value));
          }
          sb.append(value);
        }
      }

      // in nuovo offset
      offset = matcher.end();
    }
    if(sb != null && offset >= 0)
    {
      sb.append(stringa.substring(offset));
      stringa = sb.toString();
    }

    return stringa;
  }

  public static String nomeCampoInChiaveEspressione(String campoGenerico)
  {
    return variableByRemovingMarksFromString(campoGenerico);
  }

  private static String variableByRemovingMarksFromString(String variableName)
  {
    // Null or one-character input gives "". "[x]" and "{x}" give "x", "$vat" gives "vat", and
    // anything else is returned as is.
    if(variableName == null || variableName.length() < 2) return "";

    char prefix = variableName.charAt(0);
    switch(prefix)
    {
      case '[':
      case '{':
        variableName = StringUtils.substring(variableName, 1, -1);
        break;
      case '$':
        variableName = variableName.substring(1);
        break;
    }
    return variableName;
  }


  private static double convertTimeUnit(double value, TimeUnit oldTimeUnit, TimeUnit newTimeUnit)
  {
    // TimeUnit ordinals grow from NANOSECONDS to DAYS. Toward a coarser unit, the value is divided
    // by the number of old units in one new unit: 5,400,000 ms over 3,600,000 ms per hour is 1.5
    // hours. Otherwise it is multiplied.
    return oldTimeUnit.ordinal() < newTimeUnit.ordinal()
        ? value / oldTimeUnit.convert(1, newTimeUnit)
        : value * newTimeUnit.convert(1, oldTimeUnit);
  }

  private static String formatNumberForExpression(Number aNumber)
  {
    if(aNumber == null)
    {
      return null;
    }
    else if(aNumber instanceof Long || aNumber instanceof Integer)
    {
      // Integer types, including the 1 and 0 used for booleans, are written as plain digits.
      return String.format(Locale.US, "%d", aNumber.longValue());
    }
    else
    {
      final double value = aNumber.doubleValue();
      // Double.toString switches to exponent notation from 10^7, so larger values are written with
      // six fixed decimals: 12345678.9 gives "12345678.900000", while 2.5 stays "2.5".
      if(value > 9999999)
      {
        return String.format(Locale.US, "%.6f", value);
      }
      else
      {
        return String.format(Locale.US, "%s", value);
      }
    }
  }
}
