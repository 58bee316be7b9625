package SelviLia;

/**
 * The sink a NetClientCore fires its events into (the NetClient, which forwards them).
 */
public interface NetClientEvents extends NetClientListener
{
}
