/*
 * Holds English message templates for mail errors, some with numbered placeholders such as {0},
 * and resolves them through one shared instance. The public constants serve as lookup keys, and
 * the constructor fills a table mapping each key to its display text. localize returns that text
 * only for the default scope. The static format and newException helpers hand the shared instance,
 * the key and the inserts to MessageFormatter.
 */
package SelviLia;

import java.util.Hashtable;

public class MailErrorMessages implements MessageLocalizer 
{
   /**
    * The constants below are compile-time constants, so their values are already set when this
    * initializer runs the constructor, even though it comes first in the source.
    */
   static public MailErrorMessages instance = new MailErrorMessages();
   static final public String startIdNotValid = "'startid' is only valid when 'uidmode' is FALSE.";
   static final public String sortCriteriaNotValid = "'sortcriteria' is only valid when 'uidmode' is TRUE.";
   static final public String operationNotMapped = "The operation {0} has not been mapped.";
   static final public String protocolRequired = "You must specify the protocol to be used, either IMAP or POP.";
   static final public String invalidFlag = "Invalid flag {0} included in the search criteria.";
   static final public String operatorNotSupported = "The operator {0} is not supported for the column {1}";
   static final public String countOnlyAllowed = "Only COUNT(*) and COUNT(Id) are supported. Filtering with WHERE clauses is not supported.";
   static final public String mailboxNameRequired = "You must specify a new mailbox name.";
   static final public String actionNotSupported = "Action not supported. You must execute SELECT, UPDATE, INSERT, or DELETE.";
   static final public String sendOrPutRequirements = "To send an email, you must specify the ToEmail and Subject.  To put an email, you must specify a mailbox.";
   static final public String messageBodyRequired = "You must specify a MessageBody.";
   static final public String attachmentCountMismatch = "Attachments and AttachmentData must contain the same number of items when specifying attachment data.";
   static final public String multiUpdateNotAllowed = "You cannot update multiple Labels, Flags, or Mailboxes at the same time.";
   static final public String googleOnly = "This feature is limited to use with Google only.";
   static final public String moveRequiresIds = "You must specify both the the Message Id of the message you want to move.";
   static final public String columnNotUpdatable = "You cannot update this column.";
   static final public String deleteIdRequired = "You must specify the Id of the mail item to delete.";
   static final public String sendRequirements = "To send an email, you must specify the ToEmail and Subject.";
   static final public String gmailNoOrdering = "Gmail does not support ordering results.";
   static final public String imapOrderByInvalid = "You cannot ORDER BY the {0} column with IMAP. Only Date, To, From, CC, Subject, and Size are available for ORDER BY.";
   static final public String orderByNotSupported = "ORDER BY is not supported for the {0} table";
   
   /**
    * Keyed by the constant text itself, so lookups must pass the exact same string. Hashtable
    * rejects null keys and values.
    */
   private Hashtable<String, String> mappings = null;
   
   /**
    * Protected so that subclasses can build their own instances; other callers use the shared
    * instance.
    */
   protected MailErrorMessages()
   {
      mappings = new Hashtable<String, String>();
      mappings.put(startIdNotValid, startIdNotValid);
      mappings.put(sortCriteriaNotValid, sortCriteriaNotValid);
      mappings.put(operationNotMapped, operationNotMapped);
      mappings.put(protocolRequired, protocolRequired);
      mappings.put(invalidFlag, invalidFlag);
      // The display text here differs from the constant used as its key, so default-scope lookups
      // return this text rather than the constant's.
      mappings.put(operatorNotSupported, "'{0} is not supported for the column {1}");
      mappings.put(countOnlyAllowed, countOnlyAllowed);
      mappings.put(mailboxNameRequired, mailboxNameRequired);
      mappings.put(actionNotSupported, actionNotSupported);
      mappings.put(sendOrPutRequirements, sendOrPutRequirements);
      mappings.put(messageBodyRequired, messageBodyRequired);
      mappings.put(attachmentCountMismatch, attachmentCountMismatch);
      mappings.put(multiUpdateNotAllowed, multiUpdateNotAllowed);
      mappings.put(googleOnly, googleOnly);
      mappings.put(moveRequiresIds, moveRequiresIds);
      mappings.put(columnNotUpdatable, columnNotUpdatable);
      mappings.put(deleteIdRequired, deleteIdRequired);
      mappings.put(sendRequirements, sendRequirements);
      mappings.put(gmailNoOrdering, gmailNoOrdering);
      // Like the operator entry, the display text differs slightly from the key constant's
      // wording.
      mappings.put(imapOrderByInvalid, "You can not ORDER BY the {0} column with IMAP. Only Date, To, From, CC, Subject, and Size are available for ORDER BY.");
      mappings.put(orderByNotSupported, orderByNotSupported);
   }

   // Returns the mapped text for keys of the default scope, otherwise the key itself.
   public String localize(String scope, String key) 
   {
      // Non-default scopes and unmapped keys fall through unchanged. For example,
      // localize("other", googleOnly) returns googleOnly itself.
      String result = key;
      
      // A null scope throws NullPointerException here.
      if (scope.equals(MessageFormatter.DEFAULT_SCOPE))
      {
         // Hashtable.get throws NullPointerException for a null key, so a null key fails in the
         // default scope but passes through in other scopes.
         String mapped = mappings.get(key);
         if (mapped != null)
         {
            result = mapped;
         }
      }
      
      return result;
   }
   
   /**
    * Resolves the key through the shared instance and lets MessageFormatter fill the inserts, e.g.
    * format(invalidFlag, "X") for the single {0} placeholder.
    */
   static public String format(String key, Object...inserts)
   {
      return MessageFormatter.format(instance, key, inserts);
   }
   
   /**
    * Builds the exception named by exClassName with the resolved message, returning it for the
    * caller to throw.
    */
   static public RowException newException(String exClassName, String key, Object...inserts)
   {
      return MessageFormatter.createException(instance, exClassName, key, inserts);
   }
}
