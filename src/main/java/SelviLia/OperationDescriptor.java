package SelviLia;

/**
 * Anything the request engine can run: an Operation, a ServiceHandler or a ScriptOperation.
 */
public interface OperationDescriptor {
}
