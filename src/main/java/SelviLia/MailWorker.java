package SelviLia;

/**
 * Something that does mail work on behalf of a table; EmailAddressUtil.generateId makes ids from it.
 */
interface MailWorker {
}
