/*
 * Wraps another list and forwards every List call to it unchanged. Each mutating method first
 * calls checkThread, which compares the calling thread's looper with the main looper. Read methods
 * skip the check. The check only logs, so a change from another thread still happens. The wrapper
 * keeps no state beyond the wrapped list.
 */
package flipboard.gui.section;

import android.os.Looper;

import flipboard.util.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list meant to be changed on the UI thread only. It passes every call to the wrapped list and
 * logs a warning when a change comes from another thread.
 */
public class ListSingleThreadWrapper<T> implements List<T> {
    /**
     * All contents live here, so anyone else holding this list can change it without going through
     * the thread check.
     */
    private final List<T> list;

    public ListSingleThreadWrapper(List<T> list) {
        this.list = list;
    }

    /**
     * The warning names the operation and the calling thread. It never throws, so the change that
     * follows still runs.
     */
    private void checkThread(String operation) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.main.warning("ListSingleThreadWrapper." + operation + " called off the UI thread: "
                    + Thread.currentThread().getName());
        }
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return list.contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        // Iterators, list iterators and sublists are those of the wrapped list, so removals or
        // sets made through them reach it without the thread check.
        return list.iterator();
    }

    @Override
    public Object[] toArray() {
        return list.toArray();
    }

    @Override
    public <E> E[] toArray(E[] a) {
        return list.toArray(a);
    }

    @Override
    public boolean add(T t) {
        checkThread("add");
        return list.add(t);
    }

    @Override
    public boolean remove(Object o) {
        checkThread("remove");
        return list.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return list.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        checkThread("addAll");
        return list.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        checkThread("addAll");
        return list.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        checkThread("removeAll");
        return list.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        checkThread("retainAll");
        return list.retainAll(c);
    }

    @Override
    public void clear() {
        checkThread("clear");
        list.clear();
    }

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public T set(int index, T element) {
        checkThread("set");
        return list.set(index, element);
    }

    @Override
    public void add(int index, T element) {
        checkThread("add");
        list.add(index, element);
    }

    @Override
    public T remove(int index) {
        checkThread("remove");
        return list.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    @Override
    public ListIterator<T> listIterator() {
        return list.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return list.listIterator(index);
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        return list.subList(fromIndex, toIndex);
    }

    @Override
    public boolean equals(Object o) {
        // Compares the wrapped list with o, so the wrapper is equal to any list holding the same
        // elements in the same order.
        return list.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches the wrapped list's hash, which keeps it consistent with equals above.
        return list.hashCode();
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
