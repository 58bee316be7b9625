package SelviLia;

import java.util.ArrayList;
import java.util.List;

/**
 * A DER SEQUENCE OF: its items are all of one kind, made by createChild when it is read.
 */
abstract class AsnList extends AsnNode {

    List<AsnNode> items = new ArrayList<>();

    protected abstract AsnNode createChild();

    @Override
    void readFrom(IPacket in) {
        IPacket content = in.read(tag);
        // Reading again replaces the items; an empty SEQUENCE OF leaves the list empty.
        items.clear();
        while (content.peekTag() != -1) {
            AsnNode item = createChild();
            item.readFrom(content);
            items.add(item);
        }
    }
}
