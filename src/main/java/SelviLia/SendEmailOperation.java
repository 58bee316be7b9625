/*
 * Sends one email through an SmtpClient configured from the named inputs of an OperationRequest,
 * and describes those inputs and outputs in a fixed descriptor string. execute first stores the
 * request in the inherited request field, because connectionSecurity reads from there. It then
 * configures security, server, firewall, headers, authentication, recipients, body and
 * attachments, and only then sends. On success it writes the message id to the messageid output
 * and logs a line. A finally block disconnects the client whenever it was created and is still
 * connected.
 */
package SelviLia;

import java.io.ByteArrayInputStream;

public class SendEmailOperation extends AbstractOperation implements Operation, OperationDescriptor
{
    /**
     * Builds the same text on every call from literal fragments and reads no request data. Each
     * input or output element carries a name and a description, and some also carry defaults,
     * allowed values, a source name or a required flag.
     */
    public String getInfo ()
    {
        StringBuilder output = new StringBuilder();

        output.append("<rsb:info desc='Sends an email message.'>");
        output.append(ProtocolNames.describe("smtp"));
        output.append("<input name=keepalive desc='Indicates whether the underlying IMAP connection should be reused.' values='FALSE,TRUE' def='FALSE'/>");
        output.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
        output.append("<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />");
        output.append("<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />");
        output.append("<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />");
        output.append("<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />");
        output.append("<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
        output.append("<input name=sslmode              desc='The SSL mode to use while connecting to your server.' default='NONE' values='NONE,IMPLICIT,EXPLICIT,AUTO' />");
        output.append("<input name=showlog             desc='Whether to return the list of log messages generated during the operation.' value='FALSE,TRUE' default='FALSE'/>");
        output.append("<output name=log#                desc='The log for all the communication between the client and the server. Only returned if &apos;showlog&apos; is TRUE.'/>");
        output.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");
        output.append("<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>");
        output.append("<output name=ssl:issuer          desc='The issuer of the SSL certificate.' />");
        output.append("<output name=ssl:subject         desc='The subject of the SSL certificate.' />");
        output.append("<output name=ssl:effectivedate    desc='A date before which the certificate is not valid.'/>");
        output.append("<output name=ssl:expirationdate   desc='A date after which the certificate is not valid.'/>");
        output.append("<output name=ssl:issuer           desc='The issuer of the SSL certificate.' />");
        output.append("<output name=ssl:publickey        desc='The public key of the certificate.'/>");
        output.append("<output name=ssl:serialnum        desc='The serial number of the certificate encoded as a String.'/>");
        output.append("<output name=ssl:status#          desc='Shows the progress of the secure connection. Only returned if &apos;showsslstatus&apos; is TRUE.'/>");
        output.append("<output name=ssl:subject          desc='The subject of the SSL certificate.' />");

        output.append("<input name=smtpserver source=pop_server desc='Host name or IP address of the POP server.' required=true/>");
        output.append("<input name=smtpport   source=pop_port desc='The port number that the server is listening on.' default='25'/>");
        output.append("<input name=user       source=pop_user desc='The username to present during authentication.' required=true/>");
        output.append("<input name=password   source=pop_password desc='The password to present during authentication.' required=true/>");

        output.append("<input name=uidmode         desc='If true, will return the unique server ID for the email message.  If false, returns the id of the message over the lifetime of the connection.' default='FALSE' />");

        output.append("<input name=from            desc='The email address of the sender.' />");
        output.append("<input name=to              desc='A comma separated list of addresses for destinations.' required=true/>");
        output.append("<input name=subject         desc='The subject of the mail message.' required=true/>");
        output.append("<input name=text            desc='The text body of the message to be sent (automatically set if html input is specified).' default=''/>");
        output.append("<input name=html            desc='The HTML body of the message to be sent.' default=''/>");
        output.append("<input name=attachment#     desc='File(s) to attach to the message.' default=''/>");
        output.append("<input name=attachmentData# desc='Base64 encoded file data to attach to the message. (Must specify filename in attachment.)' default=''/>");
        output.append("<input name=cc              desc='A comma separated list of addresses for the cc field.' />");
        output.append("<input name=bcc             desc='A comma separated list of addresses for the bcc field.' />");
        output.append("<input name=importance      desc='Importance of the mail message.' values='UNSPECIFIED,LOW,NORMAL,HIGH' default='UNSPECIFIED' />");
        output.append("<input name=priority        desc='Priority of the mail message.' values='UNSPECIFIED,NONURGENT,NORMAL,URGENT' default='UNSPECIFIED' />");
        output.append("<input name=sensitivity     desc='Sensitivity of the mail message.' values='UNSPECIFIED,PERSONAL,PRIVATE,COMPANYCONFIDENTIAL' default='UNSPECIFIED' />");
        output.append("<input name=deliverynotification    desc='Email address to send a delivery notification to.' />");
        output.append("<input name=readreceipt             desc='Email address to send a read receipt to.' />");
        output.append("<input name=localhost       desc='The name of the local host or user-assigned IP interface through which connections are initiated or accepted. Potentially useful on servers with multiple network interfaces.' />");
        output.append("<input name=useipv6         desc='Whether or not to use IPv6.' values='FALSE,TRUE' default='FALSE' />");
        output.append("<input name=charset         desc='The charset of this message to send.' default='UTF-8' />");

        output.append("<output name=messageid      desc='The ID for the message as returned from the server.' />");

        output.append("</rsb:info>");

        return output.toString();
    }

    public void execute ( OperationRequest infoRequest )
            throws RowException
    {
        // Must come first: connectionSecurity reads sslmode and smtpport through the request
        // field, not through infoRequest.
        request = infoRequest;
        SmtpClient smtpClient = null;

        try
        {
            smtpClient = new SmtpClient(this);
            // The mode number comes from connectionSecurity, where a port of 465 or 587 overrides
            // the sslmode input.
            smtpClient.setSecurityMode(connectionSecurity());

            smtpClient.setMailServer(request.get("smtpserver")); // Set the SMTP server to send through.
            // The port string goes through NumberParser.parse, and the cast narrows the result to
            // int.
            smtpClient.setMailPort((int)NumberParser.parse(infoRequest.get("smtpport"))); // Set the port number to be connected to.
            String localHost = infoRequest.get("localhost");
            if (!StringUtil.isNullOrEmpty(localHost))
                smtpClient.setLocalHost(localHost);

            // Integer.parseInt throws NumberFormatException for a non-numeric timeout such as
            // '60s'. Nothing here catches it, so it leaves execute after the finally block runs.
            String timeout = infoRequest.get("timeout");
            if (!StringUtil.isNullOrEmpty(timeout))
                smtpClient.setTimeout(Integer.parseInt(timeout));

            // Applied unconditionally and before the optional settings, using the same Name=value
            // config form as RecordToFile, UseIPv6 and Charset.
            smtpClient.config("UseTempFile=false");

            String recordFile = infoRequest.get("recordtofile");
            // The path is wrapped in double quotes, so recordtofile=out.log produces the config
            // string RecordToFile="out.log".
            if (!StringUtil.isNullOrEmpty(recordFile))
                smtpClient.config("RecordToFile=\"" + recordFile + "\"");

            // Setup the firewall specifics
            if (!StringUtil.isNullOrEmpty(infoRequest.get("firewall_server")))
            {
                // Reached only when firewall_server is non-empty. The reset discards earlier
                // firewall values, so only the inputs below apply.
                smtpClient.resetFirewall();
                smtpClient.setFirewallHost(infoRequest.get("firewall_server"));

                String firewall_port = infoRequest.get("firewall_port");
                if (!StringUtil.isNullOrEmpty(firewall_port))
                    smtpClient.setFirewallPort(Integer.parseInt(firewall_port));

                // The firewall password is applied only together with a firewall user; a password
                // given without a user is ignored.
                if (!StringUtil.isNullOrEmpty(infoRequest.get("firewall_user")))
                {
                    smtpClient.setFirewallUser(infoRequest.get("firewall_user"));
                    String firewall_password = infoRequest.get("firewall_password");
                    if (!StringUtil.isNullOrEmpty(firewall_password))
                        smtpClient.setFirewallPassword(firewall_password);
                }

                // Null becomes an empty string and the value is compared in lower case. An empty
                // or unrecognised type, such as 'http', calls no setter and leaves the type set by
                // the reset.
                String firewallType = StringUtil.ifNull(infoRequest.get("firewall_type"), "").toLowerCase();
                if (firewallType.equals("none")) { smtpClient.setFirewallType(0); }
                else if (firewallType.equals("tunnel")) { smtpClient.setFirewallType(1); }
                else if (firewallType.equals("socks4")) { smtpClient.setFirewallType(2); }
                else if (firewallType.equals("socks5")) { smtpClient.setFirewallType(3); }
            }

            // Use/Don't Use IP6
            smtpClient.config("UseIPv6=" + NumberParser.parseBoolean(infoRequest.get("useipv6")));

            // Each of the three header inputs is lower-cased and mapped to a number. Importance
            // uses unspecified 0, high 1, normal 2 and low 3, so 'Low' becomes 3. A null input
            // throws NullPointerException at toLowerCase, and an unrecognised value calls no
            // setter.
            if (infoRequest.get("importance").toLowerCase().equals("unspecified")) { smtpClient.setImportance(0); }
            else if (infoRequest.get("importance").toLowerCase().equals("high")) { smtpClient.setImportance(1); }
            else if (infoRequest.get("importance").toLowerCase().equals("normal")) { smtpClient.setImportance(2); }
            else if (infoRequest.get("importance").toLowerCase().equals("low")) { smtpClient.setImportance(3); }

            // Priority uses unspecified 0, normal 1, urgent 2 and nonurgent 3; for example,
            // 'URGENT' becomes 2.
            if (infoRequest.get("priority").toLowerCase().equals("unspecified")) { smtpClient.setPriority(0); }
            else if (infoRequest.get("priority").toLowerCase().equals("normal")) { smtpClient.setPriority(1); }
            else if (infoRequest.get("priority").toLowerCase().equals("urgent")) { smtpClient.setPriority(2); }
            else if (infoRequest.get("priority").toLowerCase().equals("nonurgent")) { smtpClient.setPriority(3); }

            // Sensitivity maps unspecified, personal, private and companyconfidential to 0 through
            // 3, in that order.
            if (infoRequest.get("sensitivity").toLowerCase().equals("unspecified")) { smtpClient.setSensitivity(0); }
            else if (infoRequest.get("sensitivity").toLowerCase().equals("personal")) { smtpClient.setSensitivity(1); }
            else if (infoRequest.get("sensitivity").toLowerCase().equals("private")) { smtpClient.setSensitivity(2); }
            else if (infoRequest.get("sensitivity").toLowerCase().equals("companyconfidential")) { smtpClient.setSensitivity(3); }

            // Handle the request for a delivery notification
            String deliveryNotification = infoRequest.get("deliverynotification");
            // The delivery notification address is set only when one is given.
            if (!StringUtil.isNullOrEmpty(deliveryNotification))
                smtpClient.setDeliveryNotificationTo(deliveryNotification);

            String readReceipt = infoRequest.get("readreceipt");
            // Unlike the delivery notification, the read receipt value is passed on as is, even
            // when it is null or empty.
            smtpClient.setReadReceiptTo(readReceipt);

            // Setup the authentication (smtp)
            if (!StringUtil.isNullOrEmpty(infoRequest.get("user")))
            {
                // The SMTP password is applied only when a user is also given; a password without
                // a user is ignored.
                smtpClient.setUser(infoRequest.get("user"));
                String sourcePassword = infoRequest.get("password");
                if (!StringUtil.isNullOrEmpty(sourcePassword))
                    smtpClient.setPassword(sourcePassword);
            }

            String cc = infoRequest.get("cc");
            if (!StringUtil.isNullOrEmpty(cc))
                smtpClient.setCc(cc);

            String bcc = infoRequest.get("bcc");
            if (!StringUtil.isNullOrEmpty(bcc))
                smtpClient.setBcc(bcc);

            // With no from input, the user name becomes the sender address; if user is also empty,
            // setFrom receives that empty or null value.
            if (StringUtil.isNullOrEmpty(infoRequest.get("from")))
            {
                smtpClient.setFrom(infoRequest.get("user"));
            }
            else
            {
                smtpClient.setFrom(infoRequest.get("from"));
            }

            String to = infoRequest.get("to");
            // Recipients and subject are set only when non-empty; otherwise the client is left
            // with whatever it holds by default.
            if (!StringUtil.isNullOrEmpty(to))
                smtpClient.setSendTo(to);

            String subject = infoRequest.get("subject");
            if (!StringUtil.isNullOrEmpty(subject))
                smtpClient.setSubject(subject);

            String charset = infoRequest.get("charset");
            // The charset is passed through config rather than a dedicated setter.
            if (!StringUtil.isNullOrEmpty(charset))
                smtpClient.config("Charset=" + charset);

            String text = infoRequest.get("text");
            String html = infoRequest.get("html");
            // HTML takes precedence, so the text input is not used at all when html is non-empty.
            // When both are empty, the operation fails before any attachment is read or anything
            // is sent.
            if(!StringUtil.isNullOrEmpty(html))
                smtpClient.setMessageHtml(html);
            else if (StringUtil.isNullOrEmpty(text))
                throw new WrappedException("either html or text must be specified.");
            else
                smtpClient.setMessageText(text);

            // The attachment and attachmentdata lists are paired by index i. If attachmentdata at
            // i is non-empty, its Base64 text is decoded and attached under the name at attachment
            // i; otherwise that name is loaded as a file through getFile. The loop count comes
            // from attachment alone, so attachmentdata entries beyond that count are not read.
            for (int i = 0; i < infoRequest.count("attachment"); i++)
            {
                byte[] attachmentData = null;
                // 1 means attach by file name and 0 means attach the decoded data; the flag is set
                // to 0 only when data is supplied for this index.
                int attachByName = 1;
                String attachName = "", attachData = "";
                attachName = infoRequest.getAt("attachment", i);
                if (!StringUtil.isNullOrEmpty(infoRequest.getAt("attachmentdata", i)))
                {
                    attachData = infoRequest.getAt("attachmentdata", i);
                    attachByName = 0;
                }
                /* Attach the file */
                try
                {
                    if (attachByName != 0)
                        smtpClient.addAttachment(infoRequest.getFile(attachName));
                    else
                        smtpClient.addAttachmentData(attachName, new ByteArrayInputStream(StringUtil.decodeBase64(attachData)));
                }
                catch (Exception e)
                {
                    // Any failure, whether in decoding or in loading the file, is rethrown as a
                    // RowException carrying the original exception's toString text. The loop stops
                    // at the first failing attachment, so nothing is sent.
                    throw new RowException("Error loading attachment", e.toString());
                }
            }

            // Sending happens only after every attachment has loaded. The message id is read after
            // send and turned into a string by concatenation with an empty string.
            smtpClient.send();
            request.setOutput("messageid", "" + smtpClient.getMessageId());

            // The log line quotes the raw to and subject inputs exactly as they were received.
            log("Email to " + infoRequest.get("to") + " with subject '" + infoRequest.get("subject") + "' sent successfully.", null);
        }
        finally
        {
            // Runs on both success and failure. smtpClient is null only if the constructor threw,
            // and disconnect is skipped when the client is not connected.
            if (smtpClient != null && smtpClient.isConnected())
                smtpClient.disconnect();
        }
    }

    /**
     * Returns a security mode number: 1 for implicit, 2 for explicit, 3 for none and 0 for
     * anything else. The port is checked first, so smtpport 465 gives 1 and 587 gives 2 whatever
     * sslmode says; for example, sslmode none with port 587 still yields 2. Port matching uses
     * exact string equality, so ' 465' with a leading space does not match.
     */
    private int connectionSecurity () throws RowException
    {
        String ssl_mode = request.get("sslmode");
        String port = request.get("smtpport");

        if (port != null && !port.equals(""))
        {
            // Port 465 uses the same mode as "implicit", port 587 the same as "explicit"
            if (port.equals("465"))
            {
                return 1;
            }
            if (port.equals("587"))
            {
                return 2;
            }
        }

        // sslmode is compared without regard to case. 'AUTO' and any other unlisted value fall
        // through to 0, while an absent sslmode gives 3, the same as 'none'.
        if (ssl_mode != null)
        {
            if (ssl_mode.toLowerCase().equals("explicit"))
            {
                return 2;
            }
            else if (ssl_mode.toLowerCase().equals("implicit"))
            {
                return 1;
            }
            else if (ssl_mode.toLowerCase().equals("none"))
            {
                return 3;
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 3;
        }
    }
}
