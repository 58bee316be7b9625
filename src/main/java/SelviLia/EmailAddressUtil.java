package SelviLia;

/**
 * EmailAddressUtil is a utility class to assist with formatting of 
 * email addresses in tables.
 * <p>EmailAddressUtil is a utility class to assist with formatting of email addresses in tables.
 *
 */
class EmailAddressUtil {

    /**
     * The id is MD5 of the worker hash plus the clock, then Base64 encoded. The same worker in the
     * same millisecond yields the same id.
     */
    public static String generateId(MailWorker worker) {
        String idsrc = "" + worker.hashCode();
        long epoch = System.currentTimeMillis() + idsrc.hashCode();

        return StringEncoder.encode(StringEncoder.BASE64, StringEncoder.encode(StringEncoder.MD5, idsrc + epoch));
    }

    /**
     * If source has angle brackets, only the text inside them is used. If destination has no '@',
     * the domain of source is appended. When source has no '@' at all, the whole source is the
     * domain. For example, "bob" with "host" gives "bob@host".
     */
    public static String mergeAddress(String destination, String source) {

        if (source.indexOf('<') >= 0) {
            int start = source.indexOf('<') + 1;
            if (start > 0) {
                int end = source.indexOf('>', start);
                if (end > start) {
                    source = source.substring(start, end);
                } else {
                    source = source.substring(start);
                }
            }
        }

        if (destination.indexOf('@') < 0) {
            String domain;
            int pos = source.indexOf('@');
            if (pos > 0) {
                domain = source.substring(pos);
            } else {
                domain = "@" + source;
            }
            if (destination.indexOf(domain) < 0) {
                destination += domain;
            }
        }

        return destination;
    }
}
