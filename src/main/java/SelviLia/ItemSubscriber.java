/*
 * Connects a session's item requests to the service's item store. subscribe registers this object
 * as the listener and keeps the sink, so a later subscribe replaces it and onItemsReceived
 * forwards arriving items to the latest sink only. Both entry methods require
 * SessionRequestParams, since they cast to read the session info.
 */
package SelviLia;

import java.util.Vector;

public class ItemSubscriber implements ItemSource, ItemListener{

	private ServiceRegistry		iService;
	private ItemSink iSink;
	
	public ItemSubscriber(ServiceRegistry service){
		iService = service;
	}

	public void subscribe(String topic, RequestParams requestParams, ItemSink sink){
		SessionInfo si = ( (SessionRequestParams)requestParams).getSessionInfo();
		iSink = sink;
		iService.itemStore.subscribe(topic, si, this);
	}

	public RequestParams[] fetchItems(String topic, RequestParams requestParams){
		SessionInfo si = ( (SessionRequestParams)requestParams).getSessionInfo();
		Vector items = iService.itemStore.fetch(topic, si);
		return items == null ? null : (RequestParams[]) items.toArray(new RequestParams[0]);
	}
	
	public void onItemsReceived(Vector items){
		if (iSink != null && items != null)
			iSink.deliver((RequestParams[]) items.toArray(new RequestParams[0]));
	}
}
