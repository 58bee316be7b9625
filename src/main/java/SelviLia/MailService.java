/*
 * Declares the mail operations an implementation carries out on messages, mailboxes, flags, labels
 * and attachments. Some methods identify messages by an int id and others by a String id, so
 * callers must pass the matching form.
 */
package SelviLia;

public interface MailService {
   void markDeleted(int messageId, String mailbox);

   void createMailbox(String mailboxName, int position, String emailAddress);

   void deleteMessage(int messageId, String mailbox);

   void setLabel(int messageId);

   void setFlag(int messageId, String flag);

   void sendMessage(String recipient, String subject);

   void setFlags(String messageId, boolean[] flags);

   void moveMessage(String messageId, String source, String target, String label, String flags, boolean copy);

   void setMailbox(int messageId);

   void appendMessage(String receiver, int daysBeforeExpiration, String emailAddress);

   void addAttachment(int attachmentId, long attachmentSize, int messageId, byte[] attachment);
}
