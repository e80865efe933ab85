package com.j3d.generics.utils;

/**
 * Key whose name is a plain string, or the names of several keys joined without separator.
 * <p>
 * Field maps store their fields under {@link #name()}, so a key built from parts finds the same
 * field as one built from the whole string: {@code new StringKey(MOTOR_A_, VERSION)} and
 * {@code new StringKey("MOTOR_A_VERSION")} name the same field. Equality, order, hash code and
 * {@link #toString()} follow the name, so {@code group + key.name()} also gives that name.
 *
 * @param <E> the key type the parts are drawn from; it only documents the intent of a key
 */
public class StringKey<E> implements AbstractKey, Comparable<StringKey<?>>
{
  private final String name;

  public StringKey(String name)
  {
    // name must not be null, since equals, hashCode and compareTo call methods on it.
    this.name = name;
  }

  /**
   * @param keys parts whose names are joined in the given order, e.g. (MOTOR_A_, VERSION) gives
   *        "MOTOR_A_VERSION"
   */
  public StringKey(AbstractKey... keys)
  {
    // With no parts the name is empty.
    StringBuilder sb = new StringBuilder();
    for (AbstractKey key : keys)
      sb.append(key.name());
    name = sb.toString();
  }

  /**
   * @return a new key named this name followed by the name of the given key
   */
  public StringKey concat(AbstractKey key)
  {
    return new StringKey(name + key.name());
  }

  /**
   * @return a new key named this name followed by the given string
   */
  public StringKey concat(String suffix)
  {
    return new StringKey(name + suffix);
  }

  @Override
  public String name()
  {
    return name;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    // Any StringKey matches whatever its type argument, but other AbstractKey types with the same
    // name do not.
    if (!(obj instanceof StringKey)) return false;
    return name.equals(((StringKey<?>) obj).name);
  }

  @Override
  public int compareTo(StringKey<?> other)
  {
    // Case-sensitive String order, consistent with equals, so a sorted set keeps one entry per
    // name.
    return name.compareTo(other.name);
  }

  @Override
  public int hashCode()
  {
    return name.hashCode();
  }

  @Override
  public String toString()
  {
    return name;
  }
}
