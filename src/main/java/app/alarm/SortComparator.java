/*
 * One comparator whose kind picks the ordering: alarm schedule times, integer map keys, index
 * fields, generic comparable keys, or Scope URIs. Every ordering is ascending.
 */
package app.alarm;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {
   public static final SortComparator DEFAULT;
   public final int kind;

   static {
      // DEFAULT uses kind 6, ordering Scope objects by their scopeUri.
      DEFAULT = new SortComparator(6);
   }

   public SortComparator(int kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch(this.kind) {
      // compareValues treats null as smaller than any value, so null values, if any, sort first.
      case 0:
         return ComparisonsKt.compareValues(((AlarmNativeRecord)first).scheduledAtMillis, ((AlarmNativeRecord)second).scheduledAtMillis);
      // Kinds 1 and 2 both order map entries by their Integer keys.
      case 1:
         return ComparisonsKt.compareValues((Integer)((Map.Entry)first).getKey(), (Integer)((Map.Entry)second).getKey());
      case 2:
         return ComparisonsKt.compareValues((Integer)((Map.Entry)first).getKey(), (Integer)((Map.Entry)second).getKey());
      case 3:
         return ComparisonsKt.compareValues(((sorting.IndexedEntry)first).index, ((sorting.IndexedEntry)second).index);
      case 4:
         return ComparisonsKt.compareValues(((sorting.IndexedValue)first).index, ((sorting.IndexedValue)second).index);
      // Keys must be mutually Comparable; mixed key types throw ClassCastException.
      case 5: {
         Map.Entry entry = (Map.Entry)first;
         Map.Entry otherEntry = (Map.Entry)second;
         Object key = entry.getKey();
         Object otherKey = otherEntry.getKey();
         return ((Comparable)key).compareTo((Comparable)otherKey);
      }
      // Kind 6 and any unlisted kind compare scopeUri strings lexicographically, so a null
      // scopeUri throws NullPointerException.
      case 6: {
         Scope scope = (Scope)second;
         return ((Scope)first).scopeUri.compareTo(scope.scopeUri);
      }
      default: {
         Scope scope = (Scope)first;
         Scope otherScope = (Scope)second;
         return scope.scopeUri.compareTo(otherScope.scopeUri);
      }
      }
   }
}
