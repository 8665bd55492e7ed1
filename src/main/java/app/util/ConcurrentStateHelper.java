/*
 * Declares operations that subclasses must implement on Owner, Waiter, Node and Thread objects:
 * three boolean methods on an owner that take an expected value, and two void setters on a node.
 */
package app.util;

import app.concurrent.Node;
import app.concurrent.Owner;
import app.concurrent.Waiter;

public abstract class ConcurrentStateHelper {
    public abstract boolean casListHead(Owner owner, Waiter expect) ;
    public abstract void setNextNode(Node thisNode, Node next);
    public abstract void setOwnerThread(Node ownerNode, Thread newOwner);
    public abstract boolean casValue(Owner owner, Object expect, Object update) ;
    public abstract boolean casChain(Owner owner, Node expect, Node update);
}
