package helpers;

import java.util.NoSuchElementException;

import javax.swing.tree.DefaultMutableTreeNode;

/***********************************************************************************************************************
 * This class represents the root node of the device chain tree.
 **********************************************************************************************************************/
public class DeviceTreeRootNode extends DefaultMutableTreeNode
{
    /**
     * Returns null instead of throwing when the chain is empty, so callers can test for null
     * rather than catch NoSuchElementException.
     */
    @Override
    public DeviceTreeSummaryNode getFirstChild()
    {
        try
        {
            return (DeviceTreeSummaryNode)super.getFirstChild();
        }
        catch ( NoSuchElementException ex )
        {
            return null;
        }
    }

    @Override
    public String toString()
    {
        return "Chain";
    }

    /* Inserts the node sorted by global address (only 1 to 14 are accepted), so a node with global address 1 is
       always put first; an existing node with the same address is replaced.
     */
    public void insert( DeviceTreeSummaryNode summaryNode )
    {
        // Addresses outside 1 to 14 are dropped silently; the tree is left unchanged.
        if ( summaryNode.getGlobalAddress() < 1 || summaryNode.getGlobalAddress() > 14 )
        {
            return;
        }

        // The first node into an empty tree goes to index 0 with no sorting walk.
        if ( isLeaf() )
        {
            insert( summaryNode, 0 );
            return;
        }

        DeviceTreeSummaryNode sibling = getFirstChild();

        do
        {
            if ( sibling.getGlobalAddress() == summaryNode.getGlobalAddress() )
            {
                /* Entry already exists. Replace. */
                sibling.removeFromParent();
                // Re-enters this method after the old node is gone, so the new node finds its
                // sorted slot among the remaining children.
                insert( summaryNode );
                return;
            }
            else if ( sibling.getGlobalAddress() > summaryNode.getGlobalAddress() )
            {
                // Inserting before the first larger address keeps the children in ascending
                // address order.
                super.insert( summaryNode, getIndex( sibling ) );
                return;
            }
            else
            {
                /* Next inner device chain element. */
                if ( null == sibling.getNextSibling() )
                {
                    // No larger address was found, so the node is appended at the end.
                    super.add( summaryNode );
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
     * Walks the children in order and returns the first whose global address matches, or null if
     * the chain is empty or has no match.
     */
    public DeviceTreeSummaryNode getSummaryNode( int globalAddress )
    {
        if ( isLeaf() )
        {
            return null;
        }

        DeviceTreeSummaryNode candidate = getFirstChild();

        do
        {
            if ( candidate.getGlobalAddress() == globalAddress )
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
}
