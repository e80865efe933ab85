package com.j3d.generics.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UtilsTest
{
  /** A range that does not start at 0: 15 lies halfway in 10..20, and back. */
  @Test
  void percentageCountsFromTheMinimum()
  {
    assertEquals(50.0, Utils.getValueInPercentage(15, 10, 20), 1e-9);
    assertEquals(15.0, Utils.getValueFromPercentage(50, 10, 20), 1e-9);
  }
}
