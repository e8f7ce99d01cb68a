/*
 * Orders Integer objects from largest to smallest: compare returns -1 when the first value is
 * greater, 1 when it is smaller, and 0 when they are equal.
 */
package com.jalveren.mahjong.game;

import java.util.Comparator;

final class DescendingIntegerComparator
  implements Comparator
{
  @Override
  public final int compare(Object first, Object second)
  {
    Integer firstValue = (Integer)first;
    Integer secondValue = (Integer)second;
    int result = 0;
    if (firstValue.intValue() > secondValue.intValue())
      result = -1;
    else if (firstValue.intValue() < secondValue.intValue())
      result = 1;
    return result;
  }
}
