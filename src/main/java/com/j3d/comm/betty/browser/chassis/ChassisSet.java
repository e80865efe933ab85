/*
 * Keeps chassis descriptors in a sorted tree set and adds lookups that walk the set in its order
 * and return the first match by blade fit, equality, serial number or name. A nested subclass
 * wraps another ChassisSet as a read-only view. It leaves its own tree empty and forwards reads to
 * the wrapped set. It throws UnsupportedOperationException from add, remove, the bulk mutators,
 * clear, the poll methods and iterator removal. The lookups iterate with for-each, so on a view
 * they call the view's iterator and search the wrapped set.
 */
package com.j3d.comm.betty.browser.chassis;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.SortedSet;
import java.util.Spliterator;
import java.util.TreeSet;

/**
 * Ordering comes from ChassisDeviceDescriptor.compareTo, by serial number and then master IP,
 * unless a comparator is supplied. Elements need a non-null serial number.
 */
public class ChassisSet extends TreeSet<ChassisDeviceDescriptor> {

	public ChassisSet() {
		super();
	}

	/**
	 * With a comparator, ordering and duplicate detection both follow it instead of compareTo, so
	 * two descriptors it ranks equal are kept only once.
	 */
	public ChassisSet(Comparator<? super ChassisDeviceDescriptor> comparator) {
		super(comparator);
	}

	/**
	 * TreeSet picks this overload by static type, so a sorted set passed as a Collection is
	 * re-sorted by compareTo and loses its own comparator.
	 */
	public ChassisSet(Collection<? extends ChassisDeviceDescriptor> c) {
		super(c);
	}

	/**
	 * Keeps the comparator of s, so a reverse-ordered source yields a reverse-ordered copy.
	 */
	public ChassisSet(SortedSet<ChassisDeviceDescriptor> s) {
		super(s);
	}

	/**
	 * True only if some chassis fits the blade and holds a blade with the same device number.
	 */
	public boolean containes(BettyDeviceDescriptor bdd) {
		// Stops at the first hit; an empty set, or one where no chassis fits, gives false.
		for(ChassisDeviceDescriptor local : this) {
			if(local.fitsToChassis(bdd)) {
				if(local.containsBlade(bdd)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the element stored in the set rather than the argument, or null when none is equal
	 * or the set is empty.
	 */
	public ChassisDeviceDescriptor get(ChassisDeviceDescriptor cdd) {
		for(ChassisDeviceDescriptor local : this) {
			// A linear scan using equals, not the tree lookup.
			if(local.equals(cdd)) {
				return local;
			}
		}
		return null;
	}

	public ChassisDeviceDescriptor get(BettyDeviceDescriptor bdd) {
		for(ChassisDeviceDescriptor local : this) {
			// Relies on the chassis-to-blade branch of ChassisDeviceDescriptor.equals, so it
			// returns the first chassis whose serial number matches the blade's chassis ID.
			if(local.equals(bdd)) {
				return local;
			}
		}
		return null;
	}

	public ChassisDeviceDescriptor getByChassisSnr(final String snr) {
		// A null or empty query returns null without scanning.
		if(snr == null || snr.isEmpty()) return null;

		for(ChassisDeviceDescriptor local : this) {
			final String localSnr = local.getChassisSnr();
			// Chassis without a usable serial number ("N/A", empty or null) are never matched.
			if(localSnr == null|| localSnr.isEmpty() || localSnr.equalsIgnoreCase("N/A")) continue;
			// Matching ignores case, so "abc1" finds a chassis stored as "ABC1"; a query of "n/a"
			// can never match because such entries were skipped above.
			if(localSnr.equalsIgnoreCase(snr)) {
				return local;
			}
		}
		return null;
	}

	/**
	 * Same rules as getByChassisSnr, applied to the chassis name; when several names are equal
	 * ignoring case, the first in set order wins.
	 */
	public ChassisDeviceDescriptor getByChassisName(final String name) {
		if(name == null || name.isEmpty()) return null;

		for(ChassisDeviceDescriptor local : this) {
			final String localName = local.getChassisName();
			if(localName == null|| localName.isEmpty() || localName.equalsIgnoreCase("N/A")) continue;
			if(localName.equalsIgnoreCase(name)) {
				return local;
			}
		}
		return null;
	}


	/**
	 * Returns a read-only view that delegates to s. Later changes to s show through the view.
	 */
	public static ChassisSet unmodifiableChassisSet(ChassisSet s) {
		return new UnmodifiableChassisSet(s);
	}

	/**
	 * The inherited TreeSet state is left empty, so each method that would read it is overridden
	 * here to act on ss instead.
	 */
	static class UnmodifiableChassisSet extends ChassisSet
	implements Collection<ChassisDeviceDescriptor>, SortedSet<ChassisDeviceDescriptor>, Serializable {

        /**
         * The wrapped set that every read is forwarded to; it is never reassigned, so the view
         * follows later changes made to it directly.
         */
        private final ChassisSet ss;

        UnmodifiableChassisSet(ChassisSet s) {
            ss = s;
        }
        private UnmodifiableChassisSet(SortedSet<ChassisDeviceDescriptor> subSet) {
           // A plain SortedSet is copied into a new ChassisSet, so sub-views are snapshots.
           this(subSet instanceof ChassisSet ? (ChassisSet)subSet : new ChassisSet(subSet));
        }
        @Override
        public Comparator<? super ChassisDeviceDescriptor> comparator() {
            return ss.comparator();
        }

        @Override
        public SortedSet<ChassisDeviceDescriptor> subSet(ChassisDeviceDescriptor fromElement, ChassisDeviceDescriptor toElement) {
            // The range views return read-only views as well.
            return new UnmodifiableChassisSet(ss.subSet(fromElement,toElement));
        }
        @Override
        public SortedSet<ChassisDeviceDescriptor> headSet(ChassisDeviceDescriptor toElement) {
            return new UnmodifiableChassisSet(ss.headSet(toElement));
        }
        @Override
        public SortedSet<ChassisDeviceDescriptor> tailSet(ChassisDeviceDescriptor fromElement) {
            return new UnmodifiableChassisSet(ss.tailSet(fromElement));
        }
        @Override
        public ChassisDeviceDescriptor first() {
            return ss.first();
        }
        @Override
        public ChassisDeviceDescriptor last() {
            return ss.last();
        }
        @Override
        public ChassisDeviceDescriptor lower(ChassisDeviceDescriptor e) {return ss.lower(e);}
        @Override
        public ChassisDeviceDescriptor floor(ChassisDeviceDescriptor e) {return ss.floor(e);}
        @Override
        public ChassisDeviceDescriptor ceiling(ChassisDeviceDescriptor e) {return ss.ceiling(e);}
        @Override
        public ChassisDeviceDescriptor higher(ChassisDeviceDescriptor e) {return ss.higher(e);}
        /**
         * Polling would remove an element from the set, so both poll methods are blocked.
         */
        @Override
        public ChassisDeviceDescriptor pollFirst() {throw new UnsupportedOperationException();}
        @Override
        public ChassisDeviceDescriptor pollLast() {throw new UnsupportedOperationException();}
        /**
         * TreeSet's descending view is not a ChassisSet, so the SortedSet constructor copies it;
         * the copy takes the reversed comparator and keeps descending order.
         */
        @Override
        public NavigableSet<ChassisDeviceDescriptor> descendingSet() {return new UnmodifiableChassisSet(ss.descendingSet());}
        /**
         * Iterates the descending copy through this class's iterator, so remove still throws.
         */
        @Override
        public Iterator<ChassisDeviceDescriptor> descendingIterator() {return descendingSet().iterator();}
        @Override
        public NavigableSet<ChassisDeviceDescriptor> subSet(ChassisDeviceDescriptor fromElement, boolean fromInclusive, ChassisDeviceDescriptor toElement, boolean toInclusive) {
            return new UnmodifiableChassisSet(ss.subSet(fromElement, fromInclusive, toElement, toInclusive));
        }
        @Override
        public NavigableSet<ChassisDeviceDescriptor> headSet(ChassisDeviceDescriptor toElement, boolean inclusive) {
            return new UnmodifiableChassisSet(ss.headSet(toElement, inclusive));
        }
        @Override
        public NavigableSet<ChassisDeviceDescriptor> tailSet(ChassisDeviceDescriptor fromElement, boolean inclusive) {
            return new UnmodifiableChassisSet(ss.tailSet(fromElement, inclusive));
        }
        /**
         * A spliterator offers no removal, so handing out the wrapped set's one keeps the view
         * read-only.
         */
        @Override
        public Spliterator<ChassisDeviceDescriptor> spliterator() {return ss.spliterator();}
        /**
         * Equality and hash code are those of the wrapped set, so a view equals its source and any
         * set with the same elements.
         */
        @Override
        public boolean equals(Object o) {return o==this || ss.equals(o);}
        @Override
        public int hashCode() {return ss.hashCode();}
        @Override
        public int size() {return ss.size();}
        @Override
        public boolean isEmpty() {return ss.isEmpty();}
        @Override
        public boolean       contains(Object o) {return ss.contains(o);}
        @Override
        public Object[] toArray() {return ss.toArray();}
        @Override
        public <T> T[] toArray(T[] a) {return ss.toArray(a);}
        @Override
        public String toString() {return ss.toString();}

        /**
         * Wraps the iterator of ss so reads pass through but remove is refused; the inherited
         * lookups such as getByChassisSnr iterate through this method too.
         */
        @Override
        public Iterator<ChassisDeviceDescriptor> iterator() {
            return new Iterator<ChassisDeviceDescriptor>() {
                Iterator<? extends ChassisDeviceDescriptor> i = ss.iterator();
                @Override
                public boolean hasNext() {
                    return i.hasNext();
                }
                @Override
                public ChassisDeviceDescriptor next() {
                    return i.next();
                }
                @Override
                public void remove() {
                    // Removal through the iterator is blocked, like the mutators below.
                    throw new UnsupportedOperationException();
                }

            };
        }

        /**
         * Each mutator below throws before touching either set, so ss is left unchanged even by a
         * call that would have been a no-op.
         */
        @Override
        public boolean add(ChassisDeviceDescriptor e) {
            throw new UnsupportedOperationException();
        }
        @Override
        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }
        /**
         * Only reads, so it delegates like contains.
         */
        @Override
        public boolean containsAll(Collection<?> coll) {
            return ss.containsAll(coll);
        }
        @Override
        public boolean addAll(Collection<? extends ChassisDeviceDescriptor> coll) {
            throw new UnsupportedOperationException();
        }
        @Override
        public boolean removeAll(Collection<?> coll) {
            throw new UnsupportedOperationException();
        }
        @Override
        public boolean retainAll(Collection<?> coll) {
            throw new UnsupportedOperationException();
        }
        @Override
        public void clear() {
            throw new UnsupportedOperationException();
        }
	}
}
