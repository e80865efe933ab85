/*
 * Groups the MCU nodes that share one global address and keeps them sorted by local address, one
 * node per address. Insertion walks the children in order and either replaces a matching node,
 * places the new one before the first larger address, or appends it. The lookup walks the same
 * sibling chain. The label and kind string are read from the children, so they change as children
 * are inserted or replaced.
 */
package helpers;

import java.util.NoSuchElementException;

import javax.swing.tree.DefaultMutableTreeNode;

/***********************************************************************************************************************
 * This class represents elements of the daisy chain inner to the root node of the chain. Each element has a global
 * address and can have several children, sorted by their local address.
 **********************************************************************************************************************/
public class DeviceTreeSummaryNode extends DefaultMutableTreeNode
{
    private int globalAddress;

    public DeviceTreeSummaryNode( int global )
    {
        super();
        globalAddress = global;
    }

    @Override
    public String toString()
    {
        // Builds a label such as "3 - kind model, S/N 1234" from the child with local address 1;
        // without that child the label is just the global address.
        String retval = "" + globalAddress;
        DeviceTreeMCUNode mcuNode = getMCUNode( 1 );
        if ( null != mcuNode )
        {
            retval += " - " + mcuNode.getKindString() + " " + mcuNode.getModelString();
            Integer serialNumber = mcuNode.getSerialNumber();
            // Serial numbers outside 1 to 65534 leave the S/N part off.
            if ( serialNumber > 0 && serialNumber < 65535 )
            {
                retval += ", S/N " + serialNumber.toString();
            }
        }
        return retval;
    }

    @Override
    public DeviceTreeSummaryNode getNextSibling()
    {
        return (DeviceTreeSummaryNode)super.getNextSibling();
    }

    @Override
    public DeviceTreeMCUNode getFirstChild()
    {
        try
        {
            return (DeviceTreeMCUNode)super.getFirstChild();
        }
        catch ( NoSuchElementException ex )
        {
            return null;
        }
    }

    public void insert( DeviceTreeMCUNode mcuNode )
    {
        // Same ordering rule as the root node: the first node into an empty node goes to index 0.
        if ( isLeaf() )
        {
            insert( mcuNode, 0 );
            return;
        }

        DeviceTreeMCUNode sibling = getFirstChild();

        do
        {
            // With children at local addresses 1, 3 and 5, inserting 4 walks past 1 and 3 and
            // lands at index 2 before 5, and inserting 6 reaches the last child and is appended.
            if ( sibling.getLocalAddress() == mcuNode.getLocalAddress() )
            {
                /* Entry already exists. Replace. */
                sibling.removeFromParent();
                // The recursive call starts again from the first child; if the removed node was
                // the only child, this node is now a leaf and the new one goes to index 0.
                insert( mcuNode );
                return;
            }
            else if ( sibling.getLocalAddress() > mcuNode.getLocalAddress() )
            {
                super.insert( mcuNode, getIndex( sibling ) );
                return;
            }
            else
            {
                /* Next inner device chain element. */
                if ( null == sibling.getNextSibling() )
                {
                    super.add( mcuNode );
                    return;
                }
                else
                {
                    sibling = sibling.getNextSibling();
                }
            }
        }
        while ( true );
    }

    /**
     * Walks the sorted children and compares the local part of each daisy address; it returns null
     * for an unknown address or an empty node.
     */
    public DeviceTreeMCUNode getMCUNode( int localAddress )
    {
        if ( isLeaf() )
        {
            return null;
        }

        DeviceTreeMCUNode candidate = getFirstChild();

        do
        {
            if ( candidate.getDaisyAddress().getLocalPart() == localAddress )
            {
                return candidate;
            }
            else
            {
                candidate = candidate.getNextSibling();
            }
        }
        while ( null != candidate );

        return null;
    }

    public int getGlobalAddress()
    {
        return globalAddress;
    }

    /**
     * The first child has the lowest local address, so its kind stands for the whole group; null
     * when there are no children.
     */
    public String getKindString()
    {
        if ( isLeaf() )
        {
            return null;
        }

        DeviceTreeMCUNode candidate = getFirstChild();
        return candidate.getKindString();
    }

    public void add( DeviceTreeMCUNode firstChild )
    {
        super.add( firstChild );
    }
}
