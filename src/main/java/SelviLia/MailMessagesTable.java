/*
 * Turns table requests on mail messages into mail operations. applyProtocol runs first and
 * normalizes the request parameters: it decodes the paging token, detects Gmail and fills in
 * defaults and boolean flags. It then picks an operation and handler for the action, through
 * configureAction for IMAP or configurePop for POP. Last, it splits the semicolon-joined
 * attachment columns into indexed part fields and maps mailbox names to full table names.
 * prepareRequest runs later and reads the state that applyProtocol left in includeMessage,
 * downloadAttachments, mailbox and countTarget. It fills counts or placeholder text, builds the
 * next paging token and joins the part fields back into columns.
 */
package SelviLia;

import java.util.List;

/**
 * MailMessagesTable handles operations for the MailMessages table.
 * <p>MailMessagesTable handles operations for the MailMessages table. The table allows you to send and receive email over the IMAP and POP protocols, with special handling of attachments that splits and joins the attachment columns.
 *
 */
public class MailMessagesTable extends EmailAdoOperation {
    /**
     * Set from IncludeMessage, or forced true when one message Id is requested. When false,
     * prepareRequest puts placeholder text in the body, header and attachment columns.
     */
    protected boolean includeMessage = false;
    /**
     * Taken from DownloadAttachments. Together with includeMessage, it decides whether
     * AttachmentData keeps real data.
     */
    protected boolean downloadAttachments = false;
    /**
     * Pairs with attachmentColumnNames by index: entry i is the indexed part field behind column
     * i. Attachments and PartFilenames both map to part:filename. On join, Attachments gets the
     * plain names and PartFilenames gets the same names in quotes.
     */
    protected String[] partFieldNames = new String[]{"part:filename", "AttachmentData", "part:contenttype",
            "part:filename", "part:id", "part:size"};
    protected String[] attachmentColumnNames =
            new String[]{"Attachments", "AttachmentData", "PartContentTypes", "PartFilenames", "PartIds", "PartSizes"};
    protected String[] bodyTypes = new String[]{"text", "html"};
    protected String[] bodyColumnNames = new String[]{"MessageBody", "MessageBody"};
    /**
     * Recorded by configureAction when no Mailbox context parameter exists. prepareRequest uses it
     * as the row mailbox unless a location parameter is given.
     */
    protected String mailbox = "";
    /**
     * Non-empty only for a Get with Count. In that case prepareRequest just copies a mailbox
     * counter into count and skips all row shaping.
     */
    protected String countTarget = "";

    /**
     * Prepares the parameters before the chosen handler runs. Each step below reads values set by
     * earlier steps, so their order matters.
     */
    @Override
    protected void applyProtocol(RequestParams qParams) throws RowException {
        // decode the pagination token into the start index and the messages to list
        String paginateString = qParams.get("rows@next");

        if (!StringUtil.isEmpty(paginateString)) {
            // The token has the form "start;ids". For example, "26;5,6,7" gives startpageindex 26
            // and messagestolist "5,6,7". A token without ";" only sets the start index.
            if (paginateString.contains(";")) {
                qParams.set("startpageindex", paginateString.substring(0, paginateString.indexOf(";")));
                qParams.set("messagestolist", paginateString.substring(paginateString.indexOf(";") + 1));
            } else {
                qParams.set("startpageindex", paginateString);
            }
        }

        // A user name that contains gmail.com or google.com marks the session as Gmail. Later,
        // only such sessions may set Labels.
        if (qParams.get("user").toLowerCase().contains("gmail.com") ||
            qParams.get("user").toLowerCase().contains("google.com")) {
            qParams.set("isgmailspecial", "true");
        }

        // An explicit EmailService overrides this. "gmail" sets the Gmail flag, and any other
        // service turns off labels, thread ids and message ids.
        if (!StringUtil.isEmpty(qParams.get("EmailService"))) {
            if (qParams.get("EmailService").toLowerCase().equals("gmail")) {
                qParams.set("isgmailspecial", "true");
            } else {
                qParams.set("ShowLabels", "FALSE");
                qParams.set("ShowThreadId", "FALSE");
                qParams.set("ShowMsgID", "FALSE");
            }
        }

        // With no Mailbox given, the table name is used as the mailbox.
        if (StringUtil.isEmpty(qParams.get("Mailbox"))) {
            qParams.set("Mailbox", qParams.get("table"));
        }

        if (StringUtil.isEmpty(qParams.get("ItemsPerPage"))) {
            qParams.set("ItemsPerPage", "25");
        }

        // Each flag becomes an upper-case boolean string, using the default shown when it is
        // missing. For example, a missing IsHTML becomes "TRUE" and a missing Overwrite becomes
        // "FALSE". Later checks lower-case these values before comparing.
        qParams.set("uidmode", StringUtil.fromBoolean(StringUtil.toBoolean(qParams.get("uidmode"), false)).toUpperCase());
        qParams.set("IsHTML", StringUtil.fromBoolean(StringUtil.toBoolean(qParams.get("IsHTML"), true)).toUpperCase());
        qParams.set("ShowLabels", StringUtil.fromBoolean(StringUtil.toBoolean(qParams.get("ShowLabels"), true)).toUpperCase());
        qParams.set("ShowThreadId", StringUtil.fromBoolean(StringUtil.toBoolean(qParams.get("ShowThreadId"), true)).toUpperCase());
        qParams.set("ShowMsgId", StringUtil.fromBoolean(StringUtil.toBoolean(qParams.get("ShowMsgId"), true)).toUpperCase());
        qParams.set("Overwrite", StringUtil.fromBoolean(StringUtil.toBoolean(qParams.get("Overwrite"), false)).toUpperCase());

        // The field changes only when the parameter is present. Otherwise it keeps its current
        // value, which starts as false.
        if (!StringUtil.isEmpty(qParams.get("IncludeMessage"))) {
            includeMessage = StringUtil.toBoolean(qParams.get("IncludeMessage"), false);
        }

        if (!StringUtil.isEmpty(qParams.get("DownloadAttachments"))) {
            downloadAttachments = StringUtil.toBoolean(qParams.get("DownloadAttachments"), false);
        }

        // The action configuration depends on the protocol.
        if (protocol.equalsIgnoreCase("IMAP")) {
            // IMAP passes count, maxitems, searchcriteria and orderby to ConfigDefaults; POP
            // passes only maxitems.
            ConfigDefaults.apply(context, qParams, "MailMessages",
                    new String[]{"count", "maxitems", "searchcriteria", "orderby"});
            configureAction(qParams);
        } else if (protocol.equalsIgnoreCase("POP")) {
            ConfigDefaults.apply(context, qParams, "MailMessages", new String[]{"maxitems"});
            configurePop(qParams);
        } else {
            // Any protocol other than IMAP or POP fails here, before a handler is chosen.
            throw new RowException("EmailError", "Unsupported protocol: [" + protocol +
                    "]. Valid values are IMAP,POP.");
        }

        // This runs for every action, after the action-specific setup, and splits each attachment
        // column into its indexed part field.
        splitAttachments(qParams, partFieldNames, attachmentColumnNames);
        // This must come after the Mailbox and destination values are final, because it replaces
        // them with full names.
        resolveMailboxNames(qParams);
    }

    /**
     * Shapes the parameters after the handler runs, using the state that applyProtocol recorded.
     */
    @Override
    protected void prepareRequest(RequestParams qParams) throws RowException {

        // In count mode, Count=allmail copies messagecount and Count=unread copies
        // unreadmessagecount. Any other value leaves count untouched.
        if (!StringUtil.isEmpty(countTarget)) {
            if (countTarget.equalsIgnoreCase("allmail")) {
                qParams.set("count", qParams.get("messagecount"));
            } else if (countTarget.equalsIgnoreCase("unread")) {
                qParams.set("count", qParams.get("unreadmessagecount"));
            }
        } else {

            // A location parameter takes precedence over the mailbox recorded during
            // configuration.
            if (!StringUtil.isEmpty(context.getParameter("location"))) {
                qParams.set("Mailbox", context.getParameter("location"));
            } else {
                qParams.set("Mailbox", mailbox);
            }

            // Without a body and without includeMessage, a placeholder explains when the body is
            // available. In every other case, body is copied as is.
            if (StringUtil.isEmpty(qParams.get("body")) && !includeMessage) {
                qParams.set("MessageBody", "Available when specifying only a single message Id.");
            } else {
                qParams.set("MessageBody", qParams.get("body"));
            }

            if (StringUtil.isEmpty(qParams.get("headers")) && !includeMessage) {
                qParams.set("Headers", "Available when specifying only a single message Id.");
            }

            // The placeholder is used whenever includeMessage is false. It is also used when no
            // attachment data came back and downloads are off. With includeMessage true,
            // DownloadAttachments false and two AttachmentData entries, the data is kept.
            if ((qParams.count("AttachmentData") == 0 && !downloadAttachments) || !includeMessage) {
                qParams.set("AttachmentData",
                        "Available when specifying only a single message Id and DownloadAttachments=true.");
            }

            // Builds the token in the form applyProtocol decodes. For example, nextpageindex 51
            // and messagestolist "1,2" give "51;1,2".
            if (!StringUtil.isEmpty(qParams.get("nextpageindex"))) {
                if (!StringUtil.isEmpty(qParams.get("messagestolist"))) {
                    qParams.set("rows@next",
                            qParams.get("nextpageindex") + ";" + qParams.get("messagestolist"));
                } else {
                    qParams.set("rows@next", qParams.get("nextpageindex"));
                }
            }

            // Turns the indexed part fields that the handler filled back into semicolon-joined
            // columns.
            joinAttachments(qParams, partFieldNames, attachmentColumnNames);

        }
    }

    /* Action Configuration */
    private void configureAction(RequestParams qParams) throws RowException {
        // check if this is a select, update, insert, delete
        if (action.equals("Get")) {

            // A Count request is answered by the mailboxes operation, with the table passed as its
            // Id. countTarget then switches prepareRequest into count mode.
            if (!StringUtil.isEmpty(qParams.get("Count"))) {

                countTarget = qParams.get("Count");
                qParams.set("Id", qParams.get("table"));

                operation = "emailadoMailboxes";
                handler = new MailboxesOperation();

            } else if (!StringUtil.isEmpty(context.getParameter("Id"))) {

                // if id is present but not msgstolist -> make it a collection in the msgstolist
                if(StringUtil.isEmpty(qParams.get("messagestolist"))){

                    String id = context.getParameter("Id");
                    // expand ranges such as 1:5 into a comma separated list of ids
                    if (id.contains(":")) {
                        // The Id is split on commas first, and then each range is expanded. For
                        // example, "3,7:5" gives "3" and the range 5 to 7, so messagestolist is
                        // "3,5,6,7".
                        String[] ids = id.split(",");
                        String newId = "";
                        String separator = ",";

                        for (int i = 0; i < ids.length; i++) {
                            if (ids[i].contains(":")) {
                                String[] range = ids[i].split(":");
                                // Reversed bounds are accepted, because the loop runs from the
                                // smaller bound to the larger.
                                int start = StringUtil.toInt(range[0]);
                                int end = StringUtil.toInt(range[1]);
                                for (int j = Math.min(start, end); j <= Math.max(start, end); j++) {
                                    if (newId.length() > 0) {
                                        newId = newId + separator;
                                    }
                                    newId = newId + j;
                                }
                            } else {
                                if (newId.length() > 0) {
                                    newId = newId + separator;
                                }
                                newId = newId + ids[i];
                            }
                        }

                        qParams.set("messagestolist", newId);
                    } else if (!id.contains(",")){
                        qParams.set("IncludeMessage", "TRUE");
                        includeMessage = true;
                        qParams.set("messagestolist", id);
                    } else {
                        // A plain comma list is passed through unchanged.
                        qParams.set("messagestolist", id);
                    }
                }

                    // Every Id request uses imapSearch, whether messagestolist came from the Id or
                    // from the paging token.
                    operation = "imapSearch";
                    handler = new ImapSearchOperation();


            } else if (!StringUtil.isEmpty(qParams.get("SearchCriteria"))
                    || StringUtil.toBoolean(qParams.get("uidmode"), false)) {
                // Search criteria or uid mode also need the search operation. Otherwise, messages
                // are listed by page.
                operation = "imapSearch";
                handler = new ImapSearchOperation();
            } else {
                operation = "imapListMessages";
                handler = new ImapListOperation();
            }
        } else if (action.equals("Post")) {
            // A Post sends mail when To and Subject are given, and puts the message in a mailbox
            // when Mailbox is given. At least one of the two must be possible.
            if ((StringUtil.isEmpty(qParams.get("To")) || StringUtil.isEmpty(qParams.get("Subject")))
                    && StringUtil.isEmpty(qParams.get("Mailbox"))) {
                throw MailErrorMessages.newException("MailMessages",
                        "To send an email, you must specify the ToEmail and Subject.  To put an email, you must specify a mailbox.");

            }

            if (!StringUtil.isEmpty(qParams.get("To"))) {
                // Semicolon-separated recipients are rewritten with commas.
                qParams.set("To", StringUtil.replace(qParams.get("To"), ";", ","));
            }

            if (StringUtil.isEmpty(qParams.get("MessageBody"))) {
                throw MailErrorMessages.newException("MailMessages", "You must specify a MessageBody.");
            } else {
                // IsHTML was normalized to TRUE or FALSE in applyProtocol. It decides whether the
                // body goes to the html part or the text part.
                if (qParams.get("IsHTML").toLowerCase().equals("true")) {
                    qParams.set("html", qParams.get("MessageBody"));
                } else {
                    qParams.set("text", qParams.get("MessageBody"));
                }
            }

            // When both are possible, sending takes precedence over putting into the mailbox.
            if (!StringUtil.isEmpty(qParams.get("To")) && !StringUtil.isEmpty(qParams.get("Subject"))) {
                operation = "smtpSendMessage";
                handler = new SendEmailOperation();
            } else if (!StringUtil.isEmpty(qParams.get("Mailbox"))) {
                operation = "imapPut";
                handler = new ImapPutOperation();
            }

            if (!StringUtil.isEmpty(qParams.get("Attachments"))) {
                // Each semicolon-separated file name becomes one indexed attachment entry.
                splitAttachments(qParams, new String[]{"attachment"}, new String[]{"Attachments"});
            }

            if (!StringUtil.isEmpty(qParams.get("AttachmentData"))) {

                splitAttachments(qParams, new String[]{"attachmentData"}, new String[]{"AttachmentData"});

                // After splitting, the attachment count must match the AttachmentData count.
                // Otherwise, names and data could not be paired.
                if (qParams.count("attachment") != qParams.count("AttachmentData")) {
                    throw MailErrorMessages.newException("MailMessages",
                            "Attachments and AttachmentData must contain the same number of items when specifying attachment data.");
                }
            }
        } else if (action.equals("Merge")) {

            // Merge used for both Update and Move operations. Discrimination is based on
            // the column on which update is executed.
            AdoService service = (AdoService) context.getService("language.service");
            // The column values being updated come from the language service's _update result.
            // These decide between label, flag and move updates.
            RequestParams update = service.getResult("_update");

            // Only one of Labels, Flags or Mailbox may be updated in a single statement.
            if ((!StringUtil.isEmpty(context.getParameter( "Labels")) && !StringUtil.isEmpty(context.getParameter( "Flags"))) || 
                (!StringUtil.isEmpty(update.get("Mailbox")) && !StringUtil.isEmpty(context.getParameter( "Labels")))||
                (!StringUtil.isEmpty(update.get("Mailbox")) && !StringUtil.isEmpty(context.getParameter( "Flags")))) {

                throw MailErrorMessages.newException("MailMessages",  "You cannot update multiple Labels, Flags, or Mailboxes at the same time.");
            }

            if (!StringUtil.isEmpty(context.getParameter( "Labels"))) {

                // isgmailspecial was set in applyProtocol from the user name or EmailService.
                if (!StringUtil.toBoolean(qParams.get("isgmailspecial"), false)) {
                   throw MailErrorMessages.newException("MailMessages",  "This feature is limited to use with Google only.");
                }

                operation = "imapSetLabels";
                handler = new ImapSetLabelsOperation();

            } else if (!StringUtil.isEmpty(context.getParameter( "Flags"))) {

                operation = "imapSetFlags";
                handler = new ImapSetFlagsOperation();

            } else if (!StringUtil.isEmpty(update.get("Mailbox"))) {

                operation = "imapMove";
                handler = new ImapMoveOperation();
                // The move target is the updated Mailbox value, and the source is the current
                // table.
                qParams.set("destination",  update.get("Mailbox"));
                qParams.set("Mailbox",  qParams.get("Table"));

                if (StringUtil.isEmpty(qParams.get("Mailbox")) || StringUtil.isEmpty(qParams.get("Id"))) {
                    throw MailErrorMessages.newException("MailMessages",  "You must specify both the the Message Id of the message you want to move.");
                }
            } else {
                // Any other updated column is rejected.
                throw MailErrorMessages.newException("MailMessages", "You cannot update this column.");
            }
        } else if (action.equals("Delete")) {

            // check if required info is available for delete operation.
            if (StringUtil.isEmpty(context.getParameter( "Id"))) {
                throw MailErrorMessages.newException("MailMessages",
                        "You must specify the Id of the mail item to delete.");
            } else {
                operation = "imapDelete";
                handler = new ImapDeleteOperation();
            }
        } else {

            // Any action other than Get, Post, Merge or Delete is rejected.
            throw MailErrorMessages.newException("MailMessages", "Action not supported. You must execute SELECT, UPDATE, INSERT, or DELETE.");
        }
        // Records the mailbox for prepareRequest only when no Mailbox context parameter is set.
        if (StringUtil.isEmpty(context.getParameter("Mailbox"))) {
            mailbox = qParams.get("Mailbox");
        }
    }

    /**
     * Configures POP, which supports listing, deleting and sending but not Merge or mailbox puts.
     * A Get with an id fetches only that one message, in full.
     */
    private void configurePop(RequestParams qParams) throws RowException {

        // check if this is a select, insert, or delete
        if (action.equals("Get")) {
            if (!StringUtil.isEmpty(qParams.get("id"))) {
                qParams.set("startid", qParams.get("id"));
                // Starting at the given id with maxitems 1 returns just that message, and
                // includeMessage makes its body visible.
                qParams.set("maxitems", "1");
                qParams.set("IncludeMessage", "TRUE");
                includeMessage = true;
            }
            operation = "popListMessages";
            handler = new PopListOperation();
        } else if (action.equals("Delete")) {

            // check if required info is available for delete operation.
            if (StringUtil.isEmpty(context.getParameter( "Id"))) {

                throw MailErrorMessages.newException("MailMessages", "You must specify the Id of the mail item to delete.");
            } else {
                operation = "popDelete";
                handler = new PopDeleteOperation();
            }
        } else if (action.equals("Post")) {
            // Because POP cannot store a message, To and Subject are both required.
            if (StringUtil.isEmpty(qParams.get("To")) || StringUtil.isEmpty(qParams.get("Subject"))) {
                throw MailErrorMessages.newException("MailMessages",
                        "To send an email, you must specify the ToEmail and Subject.");
            }
            if (!StringUtil.isEmpty(qParams.get("To"))) {
                qParams.set("To", StringUtil.replace(qParams.get("To"), ";", ","));
            }

            if (StringUtil.isEmpty(qParams.get("MessageBody"))) {
                throw MailErrorMessages.newException("MailMessages", "You must specify a MessageBody.");
            } else {
                if (qParams.get("IsHTML").toLowerCase().equals("true")) {
                    qParams.set("html", qParams.get("MessageBody"));
                } else {
                    qParams.set("text", qParams.get("MessageBody"));
                }
            }

            operation = "smtpSendMessage";
            handler = new SendEmailOperation();

            if (!StringUtil.isEmpty(qParams.get("Attachments"))) {
                splitAttachments(qParams, new String[]{"attachment"}, new String[]{"Attachments"});
            }

            if (!StringUtil.isEmpty(qParams.get("AttachmentData"))) {

                splitAttachments(qParams, new String[]{"attachmentData"}, new String[]{"AttachmentData"});

                if (qParams.count("attachment") != qParams.count("AttachmentData")) {
                    throw MailErrorMessages.newException("MailMessages", "Attachments and AttachmentData must contain the same number of items when specifying attachment data.");
                }
            }
        } else {
            throw MailErrorMessages.newException("MailMessages", "Action not supported. You must execute SELECT, INSERT, or DELETE.");
        }

    }

    /* Attachment Special Behavior */
    private void splitAttachments(RequestParams qParams, String[] fieldNames,
                                  String[] columnNames) throws RowException {
        // For each column that is present, its ";"-separated values become indexed entries of the
        // paired field. For example, PartFilenames "\"a.txt\"; \"b.pdf\"" gives
        // part:filename[0]="a.txt" and [1]="b.pdf", with each value trimmed and, for
        // PartFilenames, stripped of quotes. Columns with a count of zero are skipped.
        for (int i = 0; i < fieldNames.length; i++) {

            if (qParams.count(columnNames[i]) > 0) {

                String[] selectedColumnValue = qParams.get(columnNames[i]).split(";");

                for (int j = 0; j < selectedColumnValue.length; j++) {
                    String columnValue = selectedColumnValue[j].trim();

                    if (columnNames[i].equals("PartFilenames")) {
                        qParams.setAt(fieldNames[i], StringUtil.replace(columnValue, "\"", ""), j);
                    } else {
                        qParams.setAt(fieldNames[i], columnValue, j);
                    }
                }
            }
        }

    }

    // Join parts fields back into a semicolon delimited list
    private void joinAttachments(RequestParams qParams, String[] fieldNames,
                                 String[] columnNames) throws RowException {
        // Reverses splitAttachments by joining every indexed value with "; ". For example,
        // part:size values 10 and 20 give PartSizes "10; 20", and PartFilenames values are wrapped
        // in quotes. A field with no entries leaves its column unchanged.
        for (int i = 0; i < fieldNames.length; i++) {

            int selectedParamsCount = qParams.count(fieldNames[i]);

            String colVal = "";
            if (selectedParamsCount > 0) {
                for (int j = 0; j < selectedParamsCount; j++) {
                    if (colVal.length() > 0) {
                        colVal += "; ";
                    }

                    if (columnNames[i].equals("PartFilenames")) {
                        colVal += "\"" + qParams.getAt(fieldNames[i], j) + "\"";
                    } else {
                        colVal += qParams.getAt(fieldNames[i], j);
                    }
                }
                qParams.set(columnNames[i], colVal);
            }
        }
    }

    /**
     * Lists the tables for the current query table and connection. Any mailbox or destination
     * value that matches a TableName, ignoring case, is replaced by that row's full table name.
     */
    private void resolveMailboxNames(RequestParams qParams) throws RowException {
        RequestParams tableParams;
        List<RequestParams> tables;
        String tablename;
        String fullname;
        ListTablesOperation listTables = new ListTablesOperation();

        // Look up the table names to map mailbox names to their full names
        AdoService service = (AdoService) context.getService("language.service");
        tableParams = context.newParams();
        // Missing values become empty strings, so the listing never receives null.
        tableParams.set("query:table", StringUtil.orDefault(service.getResult("_query").get("Table"), ""));
        tableParams.set("connectionobject", StringUtil.orDefault(qParams.get("connectionobject"), ""));
        tables = context.execute(listTables, tableParams);

        for (RequestParams row : tables) {
            tablename = row.get("TableName");
            fullname = row.get("other:FullTableName");

            if (!StringUtil.isEmpty(qParams.get("mailbox"))
                    && qParams.get("mailbox").equalsIgnoreCase(tablename)) {
                qParams.set("mailbox", fullname);
            }
            if (!StringUtil.isEmpty(qParams.get("destination"))
                    && qParams.get("destination").equalsIgnoreCase(tablename)) {
                qParams.set("destination", fullname);
            }
        }
    }

}
