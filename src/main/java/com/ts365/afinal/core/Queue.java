/*
 * A Collection with queue-style insert, remove and inspect methods, and with add redeclared.
 */
package com.ts365.afinal.core;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {

    public boolean offer(E e);

    public E remove();

    public E poll();

    public E element();

    public E peek();
    
    @Override
    public boolean add(E e);

}
