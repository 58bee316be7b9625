/*
 * Implements REPLACE(string, pattern, replacement). execute needs exactly three arguments and
 * returns null when any argument is null. Otherwise it passes the pattern and replacement as one
 * pair to a shared StringReplacer.
 */
package SelviLia;

/**
 * ReplaceFunction replaces all occurrences of a string with another string.
 * <p>ReplaceFunction replaces all occurrences of a string with another string.
 *
 */
public class ReplaceFunction extends BaseFunction implements SqlFunction {

    /**
     * One instance is shared by every call of this function.
     */
    private static final StringReplacer replacer = new StringReplacer();

    public String getHelp() {
        return "<rsb:info title='REPLACE(string_expression, string_pattern, string_replacement)' desc='Replaces all occurrences of a string with another string.'><ns prefix=SqlString         name=http://www.formatters.example/formatters/string /><input name='string_expression' desc='The string expression to be searched. Can be a character or binary data type.' req='true' /><input name='string_pattern' desc='The substring to be found. Cannot be an empty string.' req='true'/><input name='string_replacement' desc='The replacement string.' req='true'/><output desc='The new string.'/></rsb:info>";
    }

    @Override
    public String execute(String[] args) throws RowException {
        // A wrong argument count is an error, while null arguments only produce a null result.
        if (args == null || args.length != 3) {
            throw FormatterErrors.create(StringUtil.className(this), "You must set three parameters.");
        }

        if (args[0] == null || args[1] == null || args[2] == null) {
            return null;
        }

        return replacer.replace(args[0], new String[]{args[1], args[2]});

    }


}
