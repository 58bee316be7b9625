package SelviLia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The inputs of one call of an operation and the rows it outputs.
 */
public class OperationRequest implements ProviderContext {

	/**
	 * Group 1 is the input's name, quoted or not; group 2 is the rest of the tag up to the first
	 * '>'.
	 */
	private static final Pattern INPUT = Pattern.compile(
			"<input\\s+name=['\"]?([^'\"\\s>]+)['\"]?([^>]*)>", Pattern.CASE_INSENSITIVE);
	/**
	 * Only quoted values match. In " default='FALSE'" group 1 is FALSE; an unquoted default is not
	 * applied.
	 */
	private static final Pattern DEFAULT = Pattern.compile(
			"\\s(?:default|def)=['\"]([^'\"]*)['\"]", Pattern.CASE_INSENSITIVE);

	private ServiceRegistry services;
	private RequestParams inputs;
	private RequestParams params;
	private RequestParams row = new RequestParams();
	private List<RequestParams> rows = new ArrayList<RequestParams>();

	public OperationRequest(ServiceRegistry services, RequestParams inputs) {
		this.services = services;
		this.inputs = inputs;
	}

	public String get(String name) {
		return inputs.get(name);
	}

	public String getParameter(String name) {
		return inputs.get(name);
	}

	public int count(String name) {
		return inputs.count(name);
	}

	public String getAt(String name, int index) {
		return inputs.getAt(name, index);
	}

	public File getFile(String name) {
		return new File(name);
	}

	public RequestParams getInputs() {
		return inputs;
	}

	/** The working values of the operation, separate from its inputs. */
	public RequestParams getParams() {
		// Created on first use, so an operation that never asks keeps none.
		if (params == null)
			params = new RequestParams();
		return params;
	}

	public RequestParams newParams() {
		return new RequestParams();
	}

	public Object getService(String name) {
		return services.getService(name);
	}

	public ServiceRegistry getServices() {
		return services;
	}

	/** Sets a value of the current output row. */
	public void setOutput(String name, String value) {
		row.set(name, value);
	}

	/** The current row goes out, and a new one is begun. */
	public void complete() {
		// The row object itself is kept, and a fresh one replaces it, so later setOutput calls
		// cannot change a row already out.
		rows.add(row);
		row = new RequestParams();
	}

	public List<RequestParams> getRows() {
		return rows;
	}

	/**
	 * Runs handler with params as its inputs and hands each of its rows to caller.process; the row
	 * handed on is this request's current row while caller processes it.
	 */
	public void execute(OperationDescriptor handler, RequestParams params, ScriptOperation caller) throws RowException {
		// After the loop, the current row stays the last row handed on, or is unchanged if there
		// were none. setOutput calls made after the loop write into that row.
		for (RequestParams r : execute(handler, params)) {
			row = r;
			caller.process(r);
		}
	}

	/** Runs handler with params as its inputs and returns its rows. */
	public List<RequestParams> execute(OperationDescriptor handler, RequestParams params) throws RowException {
		// The nested request shares the services but collects its own rows. applyDefaults writes
		// the declared defaults into params itself.
		OperationRequest request = new OperationRequest(services, params);
		request.run(handler);
		return request.getRows();
	}

	/**
	 * Applies the connection's settings and then the defaults that handler declares to its missing
	 * inputs, then runs it on this request. A row left begun when it returns goes out too.
	 */
	public void run(OperationDescriptor handler) throws RowException {
		String info = null;
		// A handler of none of these types gets no defaults and is not executed.
		if (handler instanceof Operation)
			info = ((Operation) handler).getInfo();
		else if (handler instanceof Describable)
			info = ((Describable) handler).getDescription();
		else if (handler instanceof ScriptOperation)
			info = ((ScriptOperation) handler).describe();
		// The connection's settings reach every operation as inputs, before the defaults it declares.
		RequestDefaults.apply(this, inputs);
		// Only missing inputs are filled, so a value set by the settings above wins over the
		// declared default.
		applyDefaults(info);

		if (handler instanceof Operation)
			((Operation) handler).execute(this);
		else if (handler instanceof ServiceHandler)
			((ServiceHandler) handler).execute(this);
		else if (handler instanceof ScriptOperation)
			((ScriptOperation) handler).configure(this);
		// An empty row is not sent, so an operation that writes nothing outputs no rows.
		if (!row.getNames().isEmpty())
			complete();
	}

	/** Sets each input that info declares with a default and that is not given. */
	private void applyDefaults(String info) {
		if (info == null)
			return;
		Matcher m = INPUT.matcher(info);
		while (m.find()) {
			String name = m.group(1);
			Matcher d = DEFAULT.matcher(m.group(2));
			// Repeated inputs (names ending in '#') and '*' take no default. Only the first
			// default attribute counts.
			if (!name.endsWith("#") && !name.equals("*") && inputs.get(name) == null && d.find())
				inputs.set(name, d.group(1));
		}
	}

	/** The current output row. */
	public RequestParams getRow() {
		return row;
	}

	public void writeRow() {
		complete();
	}
}
