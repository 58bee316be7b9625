/*
 * Holds connection mode constants and two fixed markup fragments of input and output descriptors,
 * one for POP login settings and one for IMAP connection, firewall, logging and SSL settings. It
 * also has a static helper that decodes one MIME encoded word. The helper strips the ISO-8859-1 or
 * UTF-8 prefix and hands the payload to a caller-supplied MimeDecoder. It then turns the decoded
 * bytes into a String in the matching charset.
 */
package SelviLia;

public class ConnectionSchema {
	public static final int MODE_READ = 1;
	public static final int MODE_WRITE = 2;

	/**
	 * Fragment of POP login inputs; port defaults to 110 and the source attributes give the
	 * setting each input reads from.
	 */
	public static final String POP_PARAMETERS = "<input name=server source=pop_server desc='Host name or " + "IP address of the POP server.' required=true/>" + "<input name=port source=pop_port desc='The " + "port number that the server is listening on.' default='110'/>"
			+ "<input name=user source=pop_user desc='The " + "username to present during authentication.' required=true/>"
			+ "<input name=password source=pop_password desc='The " + "password to present during authentication.' required=true/>";

	/**
	 * Fragment of IMAP settings: keepalive, timeout (0 means none), firewall host, port,
	 * credentials and type, SSL mode and certificate, plus the log and ssl: certificate outputs
	 * returned on request.
	 */
	public static final String IMAP_PARAMETERS = "<input name=keepalive desc='Indicates whether the underlying IMAP connection should be reused.' values='FALSE,TRUE' def='FALSE'/>"
			+ ""
			+ "<input name='timeout'           "
			+ "desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' "
			+ "default='60' />"
			+ ""
			+ "<input name='firewall_server'   "
			+ "desc='IP Address or host name of the firewall.' "
			+ "source='firewall_host' />"
			+ "<input name='firewall_port'     "
			+ "desc='Port number of the firewall.' "
			+ "source='firewall_port' />"
			+ "<input name='firewall_user'     "
			+ "desc='User ID used to authenticate with the firewall.' "
			+ "source='firewall_user' />"
			+ "<input name='firewall_password' "
			+ "desc='Password used to authenticate with the firewall.' "
			+ "source='firewall_password' />"
			+ "<input name='firewall_type'     "
			+ "desc='The type of the firewall.' "
			+ "values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' "
			+ "default='NONE'/>"
			+ ""
			+ "<input name=sslmode              "
			+ "desc='The SSL mode to use while connecting to your server.' "
			+ "default='NONE' values='NONE,IMPLICIT,EXPLICIT,AUTO' />"
			+ "<input name=showlog             "
			+ "desc='Whether to return the list of log messages generated during the operation.' "
			+ "value='FALSE,TRUE' default='FALSE'/>"
			+ "<output name=log#                "
			+ "desc='The log for all the communication between the client and the server. Only returned if &apos;showlog&apos; is TRUE.'/>"
			+ "<input name=sslcert             "
			+ "desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"
			+ ""
			+ "<input name=showsslstatus       "
			+ "desc='Whether to return the list of SSL status messages.' "
			+ "values='FALSE,TRUE' default='FALSE'/>"
			+ ""
			+ "<output name=ssl:issuer          "
			+ "desc='The issuer of the SSL certificate.' />"
			+ "<output name=ssl:subject         "
			+ "desc='The subject of the SSL certificate.' />"
			+ "<output name=ssl:effectivedate    "
			+ "desc='A date before which the certificate is not valid.'/>"
			+ ""
			+ "<output name=ssl:expirationdate   "
			+ "desc='A date after which the certificate is not valid.'/>"
			+ "<output name=ssl:issuer           "
			+ "desc='The issuer of the SSL certificate.' />"
			+ "<output name=ssl:publickey        "
			+ "desc='The public key of the certificate.'/>"
			+ "<output name=ssl:serialnum        "
			+ "desc='The serial number of the certificate encoded as a String.'/>"
			+ "<output name=ssl:status#          "
			+ "desc='Shows the progress of the secure connection. Only returned if &apos;showsslstatus&apos; is TRUE.'/>"
			+ "<output name=ssl:subject          "
			+ "desc='The subject of the SSL certificate.' />";

	/*******************************************************************************
	 *	Helper Method
	 *******************************************************************************/
	public static String decodeMimeWord (String encodedWord, MimeDecoder md) throws RowException 
	{
		// The case-insensitive test lets any string without an ISO-8859-1 or UTF-8 encoded-word
		// prefix through unchanged.
		if (encodedWord.toUpperCase().indexOf ("=?ISO-8859-1?") == -1 && encodedWord.toUpperCase().indexOf ("=?UTF-8?") == -1)
		{
			return encodedWord;
		}
			
		String wordStr = encodedWord;	
			
		// Only all-lower and all-upper prefix spellings are removed; the rest of the string,
		// including the trailing marker, is kept for the steps below.
		wordStr = StringUtil.replace(wordStr,"=?iso-8859-1?","");
		wordStr = StringUtil.replace(wordStr,"=?ISO-8859-1?","");
		wordStr = StringUtil.replace(wordStr,"=?utf-8?","");
		wordStr = StringUtil.replace(wordStr,"=?UTF-8?","");
	
		// Any exception here is swallowed and wordStr is returned as far as it got; an input of
		// just the prefix leaves an empty string, so charAt(0) throws and "" is returned.
		try
		{
			// choose the decoding format
			if (Character.toUpperCase(wordStr.charAt(0)) == 'Q')
			{
				// Format 2 is chosen for a Q encoding letter in either case; any other letter
				// selects format 1.
				md.setFormat (2);
			}
			else 
			{
				md.setFormat (1);
			}
					
			// Drops the encoding letter and its '?' and then the last two characters. Example:
			// "=?UTF-8?Q?caf=C3=A9?=" becomes "Q?caf=C3=A9?=" after stripping, then "caf=C3=A9".
			wordStr = wordStr.substring(2);
			wordStr = wordStr.substring(0, wordStr.length()-2);					
					
			md.setEncodedData (wordStr);
									
			md.decode();
							
			// The charset again comes from the original input: UTF-8 if it held the UTF-8 prefix,
			// otherwise ISO-8859-1.
			wordStr = new String (md.getDecodedData(), encodedWord.toUpperCase().indexOf ("=?UTF-8?") == -1 ? "ISO-8859-1" : "UTF-8");
		}
		catch (Exception e) {}		
			
		return wordStr;
	}
	/*******************************************************************************/
	
}
