/*
 * Immutable user group entry: its code defines identity, its label is the display text, and
 * indexOffset gives its position when sorted.
 */
package com.dorritix.data;

public class UserGroupData implements Comparable
{
	private final int code,uvProfileCode;
	private final String label;
	private final int indexOffset;	// Used for the sort order
	
	public UserGroupData(final int code,final int uvProfileCode,final String label,final int indexOffset)
	{
		this.code=code;
		this.uvProfileCode=uvProfileCode;
		this.label=label;
		this.indexOffset=indexOffset;
	}

	
	public int getCode()
	{
		return code;
	}
	
	public int getUVProfileCode()
	{
		return uvProfileCode;
	}
	
	public int getIndexOffset()
	{
		return indexOffset;
	}
	
	@Override
	public String toString()
	{
		return label;
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		// Any object that is not a UserGroupData, including null, is not equal.
		if (!(obj instanceof UserGroupData)) return(false);
		final UserGroupData ugData=(UserGroupData) obj;
		return(code==ugData.code);
	}

	@Override
	public int hashCode()
	{
	int hash=5;
	hash = 67 * hash + this.code;
	return(hash);
	}

	/**
	 * Sorting uses indexOffset while equals uses code, so two different groups with the same
	 * offset compare as 0. Passing anything other than a UserGroupData throws ClassCastException
	 * from the cast.
	 */
	@Override
	public int compareTo(Object other)
	{
	final UserGroupData compOther=(UserGroupData) other;
	if (this.indexOffset>compOther.indexOffset) return(1);
	if (this.indexOffset<compOther.indexOffset) return(-1);
	return(0);
	}
}
