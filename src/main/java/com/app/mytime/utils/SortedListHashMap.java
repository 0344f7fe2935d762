/*
 * Stores values in a HashMap and keeps their keys in an ArrayList that fixes their order, so a
 * value can be read by key or by position. With a comparator, each add sorts the new key into
 * place by its value; without one, keys keep insertion order or go to a chosen index. An optional
 * second key list holds a filtered subset in the main list's order, and null there means no filter
 * is set.
 */
package com.app.mytime.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class SortedListHashMap<X,Y> implements Iterable<X>{

    private ArrayList<X> list = new ArrayList<X>();
    private HashMap<X,Y> map = new HashMap<X,Y>();
    private ArrayList<X> filteredList;
    private Comparator<Y> mComparator;

    public SortedListHashMap(Comparator<Y> comparator){
        mComparator = comparator;
    }

    /**
     * Re-adding a key drops its old position first, so each key appears once. The new key then
     * moves back past each neighbour whose value compares greater and stops at the first one that
     * does not, so equal values keep insertion order. Example: values 1,3,5 plus 4 gives 1,3,5,4;
     * 4 passes 5 and stops at 3, giving 1,3,4,5.
     */
    public void add(X key,Y value){
        if (list.contains(key)){
            list.remove(key);
        }
        list.add(key);
        map.put(key,value);

        if(mComparator!=null) {
            for (int index = list.size()-1;index>0;index--) {
                if (mComparator.compare(value, map.get(list.get(index - 1))) < 0) {
                    Collections.swap(list, index, index - 1);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Returns false and changes nothing when a comparator is set, since a chosen position could
     * break the sort order. The index counts positions after any old entry of the key has been
     * removed.
     */
    public boolean add(int index, X key, Y value){
        if (mComparator!=null){
            return false;
        }

        if (list.contains(key)){
            list.remove(key);
        }
        list.add(index, key);
        map.put(key,value);
        return true;
    }

    public void addAll(SortedListHashMap<X, Y> source) {

            if (source == null) {
                return;
            }

            // A key held by both maps moves to the end, as in add, so it appears once in the list.
            list.removeAll(source.list);
            list.addAll(source.list);
            map.putAll(source.map);
            // Without a source filter, the current filter is kept unchanged.
            if (source.filteredList!=null){
                filteredList = new ArrayList<>();
                filteredList.addAll(source.filteredList);
            }

    }

    public void addAllWithComparator(SortedListHashMap<X, Y> source) {

        if (source == null) {
            return;
        }

        list.removeAll(source.list);
        list.addAll(source.list);
        map.putAll(source.map);
        // The comparator is taken over and the keys re-sorted by it; equal values keep their order.
        mComparator = source.mComparator;
        // A null comparator from the source leaves the keys in merged order.
        if (mComparator != null) {
            Collections.sort(list, (a, b) -> mComparator.compare(map.get(a), map.get(b)));
        }
        if (source.filteredList!=null){
            filteredList = new ArrayList<>();
            filteredList.addAll(source.filteredList);
        }

    }

    public int size(){
        return list.size();
    }

    public int sizeFiltered(){
        if (filteredList==null){
            return 0;
        }
        return filteredList.size();
    }

    public Y get(int index){
        return map.get(list.get(index));
    }

    public Y getByKey(X key){
        return map.get(key);
    }

    public X getKeyAt(int index){
        return list.get(index);
    }

    public Y remove(int index){
        return removeKey(list.get(index));
    }

    /**
     * Returns the removed value, or null when the key was absent. The key has type X, so
     * list.remove matches remove(Object) and never treats an Integer key as an index.
     */
    public Y removeKey(X key){
        list.remove(key);
        if (filteredList!=null && filteredList.contains(key)){
            filteredList.remove(key);
        }
        return map.remove(key);
    }

    public boolean containsKey(X key){
        return list.contains(key);
    }

    /**
     * Returns the internal list itself, so changing it changes the keys and order seen by every
     * positional method.
     */
    public ArrayList<X> getKeys() {
        return list;
    }

    /**
     * An existing filter is emptied rather than reset to null.
     */
    public void clear(){
        list.clear();
        map.clear();
        if (filteredList!=null){
            filteredList.clear();
        }
    }

    public void addToFiltered(int index){
        if (index>=list.size() || index<0){
            return;
        }
        else {
            if (filteredList == null) {
                filteredList = new ArrayList<>();
            }
            addtoFilteredByKey(list.get(index));
        }
    }

    public void addtoFilteredByKey(X key){
        if (!list.contains(key)){
            return;
        }

        if (filteredList == null) {
            filteredList = new ArrayList<>();
        }

        int originalIndex = list.indexOf(key);

        if (filteredList.contains(key)){
            filteredList.remove(key);
        }

        // keep the filtered keys in the same order as the main list
        int index = filteredList.size()-1;

        // Walks back from the last filtered key past each one that sits later in the main list.
        // Example: list a,b,c,d with filter a,d, adding c: d (3) is after c (2) but a (0) is not,
        // so c is inserted at 1, giving a,c,d.
        while (index>=0){

            int filterOriginalIndex = list.indexOf(filteredList.get(index));

            if (originalIndex<filterOriginalIndex){
                index--;
            }
            else {
                break;
            }
        }


       filteredList.add(index+1,key);

    }

    public void addAllToFiltered(){
        filteredList = new ArrayList<>();
        for (X key : list) {
            filteredList.add(key);
        }
    }

    /**
     * Returns null when no filter is set; otherwise the index is a position in the filtered list.
     */
    public Y getFiltered(int index){
        if (filteredList==null){
            return null;
        }

        return map.get(filteredList.get(index));
    }
    public void resetFiltered(){

        filteredList = null;
    }

    @Override
    public Iterator<X> iterator() {
        // Removal through this iterator throws, so iteration cannot change the list without also
        // changing the map.
        return java.util.Collections.unmodifiableList(list).iterator();
    }


}
