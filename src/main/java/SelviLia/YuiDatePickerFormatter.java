/*
 * Renders a YUI calendar date picker as one HTML fragment: describe returns the formatter's info
 * markup, and formatDatePicker checks its positional params, then joins resource includes, an
 * id-scoped style block, a script and the text field with its button. The id threads through
 * everything: it prefixes the id-specific CSS selectors, JavaScript variables and element ids, so
 * names from different ids do not collide. The dialog and calendar are built lazily in the browser
 * on the first button click, and a picked date is written back into the text field.
 */
package SelviLia;

public class YuiDatePickerFormatter implements ValueFormatter{

	/**
	 * Returns fixed markup listing the five positional inputs; its defaults match the local
	 * defaults set at the start of formatDatePicker, including '.' for imgpath.
	 */
	public String describe(){

		return "<rsb:info title='[rss:attr | yuidatepicker(id[, label][, startdate][, callback][, imgpath])]' desc='Creates a date picker UI element.'>"
				+ "<ns prefix=HTML             name=http://www.scripting.example/formatters/html />"
				+ "<input name='id' desc='Unique Id for the date picker element.' required='true' default=''/>"
				+ "<input name='label' desc='The optional label of the date picker element.' default=''/>"
				+ "<input name='startdate' desc='The optional initial date value.' default=''/>"
				+ "<input name='callback' desc='The optional name of the JavaScript function to call after the date is selected.' default=''/>"
				+ "<input name='imgpath' desc='The optional image path of the date picker.' default='.'/>"
				+ "<output desc='YUI date picker UI element.'/>"
				+ "</rsb:info>";
	}

	/**
	 * Formats the string as YUI calendar box with a text field and a calendar UI element.
	 *
	 * @param settings formatter settings.
	 * @param params formatter parameters.
	 *
	 * @return formatted string value.
	 *
	 * @throws RowException if no element id is specified or the start date is invalid.
	 */
	public String formatDatePicker(String[] settings, String[] params) throws RowException{

		// Defaults used when a position is missing or, for every field but imgPath, empty; with no
		// fifth param the image src becomes ./calendar.png.
		String id = "";
		String label = "";
		String startDate = "";
		String callback = "";
		String imgPath = ".";

		// An empty params array fails here; each later check guards on params.length, so shorter
		// arrays just keep the defaults.
		if (params.length < 1) {
			throw new RowException(StringUtil.sourceOf(this), "YuiDatePicker Formatter requires an Id parameter.");
		}
		// Always true after the check above. The id is limited to identifier characters because it
		// is pasted unquoted into JavaScript variable names and CSS selectors; an empty id passes
		// isScriptName.
		if (params.length > 0) {
			id = params[0];
			if (!isScriptName(id, false)) {
				throw new RowException(StringUtil.sourceOf(this), "YuiDatePicker Id parameter is incorrect " + id);
			}
		}
		// Unlike id, an empty label or start date is skipped and keeps its default.
		if (params.length > 1 && !StringUtil.isEmpty(params[1])) {
			label = params[1];
		}
		if (params.length > 2 && !StringUtil.isEmpty(params[2])) {
			startDate = params[2];
			// parseDate then formatDate normalize any accepted input to MM/dd/yyyy for the text
			// field; if either throws, the assignment never completes, so the error message shows
			// the raw text.
			try {
				startDate = StringUtil.formatDate(StringUtil.parseDate(startDate), "MM/dd/yyyy");
			} catch (Exception e) {
				throw new RowException(StringUtil.sourceOf(this), "YuiDatePicker date parameter is incorrect " + startDate);
			}

		}
		// Dots are allowed, so a qualified name such as app.onPick passes; it is emitted as a bare
		// call with no arguments inside the select handler.
		if (params.length > 3 && !StringUtil.isEmpty(params[3])) {
			callback = params[3];
			if (!isScriptName(callback, true)) {
				throw new RowException(StringUtil.sourceOf(this), "YuiDatePicker callback parameter is incorrect " + callback);
			}
		}
		// imgPath has no emptiness check: an empty fifth param gives the src /calendar.png.
		if (params.length > 4) {
			imgPath = params[4];
		}
		
		// With imgPath 'img' the button image becomes img/calendar.png.
		String calImagePath = imgPath + "/calendar.png";

		// include all css files
		String ret = "";
		// The result starts with the include output for the YUI CSS, then the YUI scripts, jquery
		// and clearBody, in that order, and the generated markup is appended after them.
		ret += ResourceIncludes.include(
				"/build/fonts/fonts-min.css,"
						+ "/build/button/assets/skins/sam/button.css,"
						+ "/build/container/assets/skins/sam/container.css,"
						+ "/build/calendar/assets/skins/sam/calendar.css",
				"css");

		// include all script tags
		ret += ResourceIncludes.include(
				"/build/yahoo-dom-event/yahoo-dom-event.js,"
						+ "/build/dragdrop/dragdrop-min.js,"
						+ "/build/element/element-min.js,"
						+ "/build/button/button-min.js,"
						+ "/build/container/container-min.js,"
						+ "/build/calendar/calendar-min.js",
				"javascript");

		// jQuery is requested because the select handler writes the chosen date with $(...).val.
		ret += ResourceIncludes.include("jquery", "jquery");
		
		ret += ResourceIncludes.include("clearBody", "clearBody");

		// Every rule below except the .datefield ones is scoped by the id, e.g. id 'start' yields
		// selectors #startcontainer and #startcal.
		StringBuffer sb = new StringBuffer();

		sb.append("<style type='text/css'>\r\n" );
		sb.append("/* Clear calendar's float, using dialog inbuilt form element */\r\n" );
		sb.append("#" + id + "container .bd form {\r\n" );
		sb.append("  clear:left;\r\n" );
		sb.append("}\r\n" );
		sb.append("/* Have calendar squeeze upto bd bounding box */\r\n" );
		sb.append("#" + id + "container .bd {\r\n" );
		sb.append("    padding:0;\r\n" );
		sb.append("}" );
		sb.append("#" + id + "container .hd {\r\n" );
		sb.append("    text-align:left;\r\n" );
		sb.append("}\r\n" );
		sb.append("/* Center buttons in the footer */\r\n" );
		sb.append("#" + id + "container .ft .button-group {\r\n" );
		sb.append("    text-align:center;\r\n" );
		sb.append("}\r\n" );
		sb.append("/* Prevent border-collapse:collapse from bleeding through in IE6, IE7 */\r\n" );
		sb.append("#" + id + "container_c.yui-overlay-hidden table {\r\n" );
		sb.append("    *display:none;\r\n" );
		sb.append("}\r\n" );
		sb.append("/* Remove calendar's border and set padding in ems instead of px, so we can specify an width in ems for the container */\r\n" );
		sb.append("#" + id + "cal {\r\n" );
		sb.append("    border:none;\r\n" );
		sb.append("    padding:1em;\r\n" );
		sb.append("}\r\n" );
		sb.append("/* Datefield look/feel */\r\n" );
		sb.append(".datefield {\r\n" );
		sb.append("    position:relative;\r\n" );
		sb.append("    left:10px;\r\n" );
		sb.append("    white-space:nowrap;\r\n" );
		sb.append("    padding:5px;\r\n" );
		sb.append("}\r\n" );
		sb.append(".datefield input,\r\n" );
		sb.append(".datefield button,\r\n" );
		sb.append(".datefield label  {\r\n" );
		sb.append("    vertical-align:middle;\r\n" );
		sb.append("}\r\n" );
		sb.append(".datefield label  {\r\n" );
		sb.append("    font-weight:bold;\r\n" );
		sb.append("}\r\n" );
		sb.append(".datefield button  {\r\n" );
		sb.append("    padding:0 5px 0 5px;\r\n" );
		sb.append("    margin-left:2px;\r\n" );
		sb.append("}\r\n" );
		sb.append(".datefield button img {\r\n" );
		sb.append("    padding:0;\r\n" );
		sb.append("    margin:0;\r\n" );
		sb.append("    vertical-align:middle;\r\n" );
		sb.append("}\r\n" );
		sb.append("</style>\r\n" );

		sb.append("<script type='text/javascript'>\r\n" );
		
		// The page-level <id>State variable records whether the field begins with a date; the
		// select handler sets it to 'set' on each pick.
		if (startDate != "" && startDate != null)
		{
				sb.append("var " + id + "State = 'set';\r\n" );
		} else {
			
			sb.append("var " + id + "State = 'unset';\r\n" );
		}
		
		// All wiring waits for DOM ready so the show button, whose element id is the id plus
		// 'show', exists when Dom.get looks it up.
		sb.append("YAHOO.util.Event.onDOMReady(function(){\r\n" );
		sb.append("    var Event = YAHOO.util.Event,\r\n" );
		sb.append("        Dom = YAHOO.util.Dom,\r\n" );
		sb.append("        " + id + "dialog,\r\n" );
		sb.append("        " + id + "calendar;\r\n" );
		sb.append("    var " + id + "showBtn = Dom.get('" + id + "show');\r\n" );
		
		sb.append("    Event.on(" + id + "showBtn, 'click', function() {\r\n" );
		sb.append("       // Lazy Dialog Creation - Wait to create the Dialog, and setup document click listeners, until the first time the button is clicked.\r\n" );
		// The dialog is created only on the first click and reused afterwards, so the document
		// click listener is attached once.
		sb.append("       if (!" + id + "dialog) {\r\n" );
		sb.append("           // Hide Calendar if we click anywhere in the document other than the calendar\r\n" );
		sb.append("           Event.on(document, 'click', function(e) {\r\n" );
		sb.append("               var " + id + "el = Event.getTarget(e);\r\n" );
		sb.append("               var " + id + "dialogEl = " + id + "dialog.element;\r\n" );
		// Clicks outside both the dialog and the show button hide the dialog; clicks on the button
		// are excluded, so the opening click does not also close it.
		sb.append("               if (" + id + "el != " + id + "dialogEl && !Dom.isAncestor(" + id + "dialogEl, " + id + "el) && " + id + "el != " + id + "showBtn && !Dom.isAncestor(" + id + "showBtn, " + id + "el)) {\r\n" );
		sb.append("                   " + id + "dialog.hide();\r\n" );
		sb.append("               }\r\n" );
		sb.append("           });\r\n" );
		// Reset moves the shown month back to the first selected date, or to today when nothing is
		// selected, then re-renders.
		sb.append("           function " + id + "resetHandler() {\r\n" );
		sb.append("               // Reset the current calendar page to the select date, or\r\n" );
		sb.append("               // to today if nothing is selected.\r\n" );
		sb.append("               var " + id + "selDates = " + id + "calendar.getSelectedDates();\r\n" );
		sb.append("               var " + id + "resetDate;\r\n" );
		sb.append("               if (" + id + "selDates.length > 0) {\r\n" );
		sb.append("                   " + id + "resetDate = " + id + "selDates[0];\r\n" );
		sb.append("               } else {\r\n" );
		sb.append("                   " + id + "resetDate = " + id + "calendar.today;\r\n" );
		sb.append("               }\r\n" );
		sb.append("              " + id + "calendar.cfg.setProperty('pagedate', " + id + "resetDate);\r\n" );
		sb.append("              " + id + "calendar.render();\r\n" );
		sb.append("           }\r\n" );
		sb.append("            function " + id + "closeHandler() {\r\n" );
		sb.append("                " + id + "dialog.hide();\r\n" );
		sb.append("            }\r\n" );
		// The dialog starts hidden and is anchored by its top-left corner to the show button's
		// bottom-left through the context setting.
		sb.append("            " + id + "dialog = new YAHOO.widget.Dialog('" + id + "container', {\r\n" );
		sb.append("                    visible:false,\r\n" );
		sb.append("                    context:['" + id + "show', 'tl', 'bl'],\r\n" );
		sb.append("                    buttons:[ {text:'Reset', handler: " + id + "resetHandler, isDefault:true}, {text:'Close', handler: " + id + "closeHandler}],\r\n" );
		sb.append("                    draggable:false,\r\n" );
		sb.append("                    close:true\r\n" );
		sb.append("                });\r\n" );
		sb.append(id + "dialog.setHeader('Pick A Date');\r\n" );
		sb.append(id + "dialog.setBody('<div id=\"" + id + "cal\"></div>');\r\n" );
		sb.append(id + "dialog.render(document.body);\r\n" );
		sb.append("                " + id + "dialog.showEvent.subscribe(function() {\r\n" );
		sb.append("                    if (YAHOO.env.ua.ie) {\r\n" );
		sb.append("                        // Since we're hiding the table using yui-overlay-hidden, we\r\n" );
		sb.append("                        // want to let the dialog know that the content size has changed, when\r\n" );
		sb.append("                        // shown\r\n" );
		sb.append("                        " + id + "dialog.fireEvent('changeContent');\r\n" );
		sb.append("                    }\r\n" );
		sb.append("                });\r\n" );
		sb.append("            }\r\n" );
		sb.append("            // Lazy Calendar Creation - Wait to create the Calendar until the first time the button is clicked.\r\n" );
		// The calendar is also created on the first click, inside the cal div that the dialog body
		// just rendered.
		sb.append("            if (!" + id + "calendar) {\r\n" );
		sb.append("                " + id + "calendar = new YAHOO.widget.Calendar('" + id + "cal', {\r\n" );
		sb.append("                    iframe:false,          // Turn iframe off, since container has iframe support.\r\n" );
		sb.append("                    hide_blank_weeks:true  // Enable, to demonstrate how we handle changing height, using changeContent\r\n" );
		sb.append("                });\r\n" );
		sb.append("                " + id + "calendar.render();\r\n" );
		// p_aArgs[0][0] is a [year, month, day] array; the field gets month/day/year without zero
		// padding, so month 3, day 9 and year y give 3/9/y.
		sb.append("                " + id + "calendar.selectEvent.subscribe(function(p_sType, p_aArgs) {\r\n" );
		sb.append("                    " + id + "State = 'set';\r\n" );
		sb.append("                        var aDate, nMonth, nDay, nYear;\r\n" );
		sb.append("                        if (p_aArgs) {\r\n" );
		sb.append("                            aDate = p_aArgs[0][0];\r\n" );
		sb.append("                            nMonth = aDate[1];\r\n" );
		sb.append("                            nDay = aDate[2];\r\n" );
		sb.append("                            nYear = aDate[0];\r\n" );
		sb.append("                            //tButton.set('label', (nMonth + '/' + nDay + '/' + nYear));\r\n" );
		sb.append("                            // Sync the Calendar instance's selected date with the date form fields\r\n" );
		sb.append("                           // Dom.get('" + id + "date').value = nMonth + '/' + nDay + '/' + nYear;\r\n" );
		sb.append("                            $('#" + id + "date').val(nMonth + '/' + nDay + '/' + nYear);\r\n" );
		sb.append("                            " + id + "State = 'set';\r\n" );
		sb.append("                        }\r\n" );
		sb.append("                    " + id + "dialog.hide();\r\n" );
		
		// The optional callback runs after the dialog hides, inside the select handler, so it
		// fires once per picked date.
		if (!StringUtil.isEmpty(callback)) {
			sb.append(callback + "();\r\n" );
		}
		sb.append("                });\r\n" );
		// Each render fires changeContent so the dialog adapts to the number of weeks shown.
		sb.append("                " + id + "calendar.renderEvent.subscribe(function() {\r\n" );
		sb.append("                    // Tell Dialog it's contents have changed, which allows\r\n" );
		sb.append("                    // container to redraw the underlay (for IE6/Safari2)\r\n" );
		sb.append("                    " + id + "dialog.fireEvent('changeContent');\r\n" );
		sb.append("                });\r\n" );
		sb.append("            }\r\n" );
		// Before each show, the calendar page jumps to the selected date when there is one.
		sb.append("            var " + id + "seldate = " + id + "calendar.getSelectedDates();\r\n" );
		sb.append("            if (" + id + "seldate.length > 0) {\r\n" );
		sb.append("                // Set the pagedate to show the selected date if it exists\r\n" );
		sb.append("                " + id + "calendar.cfg.setProperty('pagedate', " + id + "seldate[0]);\r\n" );
		sb.append("                " + id + "calendar.render();\r\n" );
		sb.append("            }\r\n" );
		sb.append("            " + id + "dialog.show();\r\n" );
		sb.append("        });\r\n" );
		sb.append("    });\r\n" );
		sb.append("</script>\r\n" );

		// The text field's id and name are the id plus 'date', the element the select handler
		// writes to; label, start date and image path go through htmlEncode because they sit in
		// text or single-quoted attribute values.
		sb.append("<div class='" + id + "box'>\r\n" );
		sb.append("   <div class='datefield'>\r\n" );
		sb.append("      <label for='" + id + "date'>" + htmlEncode(label) + " </label><input type='text' id='" + id + "date' name='" + id + "date' value='" + htmlEncode(startDate) +"' />\r\n" );
		sb.append("\t\t\t\t\t\t<button class='" + id + "button' type='button' id='" + id + "show' title='Show Calendar'>\r\n" );
		sb.append("\t\t\t\t\t\t\t<img src='" + htmlEncode(calImagePath) + "' width='25' height='19' alt='Calendar' >\r\n" );
		sb.append("\t\t\t\t\t\t</button>\r\n" );
		sb.append("   </div>\r\n" );
		sb.append("</div>\r\n" );

		ret += sb.toString();

		return ret;
	}

	/**
	 * Accepts only Character.isJavaIdentifierPart characters, plus '.' when allowDots is set; an
	 * empty string has nothing to reject and returns true.
	 */
	private static boolean isScriptName(String s, boolean allowDots){
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isJavaIdentifierPart(c) && !(allowDots && c == '.')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps null to empty and escapes the five characters & < > " ' to entities, e.g. it's <b>
	 * becomes it&#39;s &lt;b&gt;; every other character passes through unchanged.
	 */
	private static String htmlEncode(String s){
		if (s == null) {
			return "";
		}
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

}
