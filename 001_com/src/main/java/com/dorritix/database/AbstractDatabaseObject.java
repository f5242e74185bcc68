package com.dorritix.database;

import java.util.Arrays;

/**
 * Describes how to map an object to a table in the database.
 */
public abstract class AbstractDatabaseObject
{
	/**
	 * When true, values come from setParamValues through SqlRemoteProcedure; otherwise they come
	 * from fieldValueToString.
	 */
	protected boolean bUseRemoteProcParamValues=true;
	private final String[] fieldNames;
	/**
	 * One flag per field; null means every field counts as dirty.
	 */
	private boolean[] dirtyFlags;

	/**
	 * Creates an instance with the allowed field names.
	 */
	public AbstractDatabaseObject(final String[] fieldNames)
	{
		this.fieldNames=fieldNames;
		// With null field names there are no flags, so every field query sees zero fields.
		if(fieldNames!=null) dirtyFlags=new boolean[fieldNames.length];
	}

	/**
	 * Disabled all dirty flag, so that it can be used as an update query for any field.
	 * Note: if you enable this, do not call setFieldDirty();
	 */
	public void disableDirtyFlags()
	{
		dirtyFlags=null;
	}

	public int getNumFields()
	{
		return(fieldNames==null ? 0 : fieldNames.length);
	}
	public String getFieldName(final int index)
	{
		return(fieldNames[index]);
	}

	/**
	 * Returns the field index or -1 if none can be found.
	 * @param fieldName field to lookup
	 */
	public int getFieldIndex(final String fieldName)
	{
		for(int i=0;i<getNumFields();i++)
		{
			// Lookup here is case-sensitive, while setFieldDirty by name ignores case.
			if(fieldName.equals(getFieldName(i))) return(i);
		}
		return(-1);
	}

	public boolean isFieldDirty(final int index)
	{
		// An index out of range throws only while flags exist; with flags off, any index reads as
		// dirty.
		return(dirtyFlags==null || dirtyFlags[index]);
	}
	public void setFieldDirty(final int index,final boolean dirty)
	{
		if(dirtyFlags!=null) dirtyFlags[index]=dirty;
	}

	public void setAllFieldsDirty(final boolean dirty)
	{
		if(dirtyFlags!=null) Arrays.fill(dirtyFlags,dirty);  
	}

	public void setFieldDirty(final String fieldName,final boolean dirty)
	{
		for(int i=0;i<getNumFields();i++)
		{
			if(fieldName.equalsIgnoreCase(getFieldName(i)))
			{
				setFieldDirty(i,dirty);
				return;
			}
		}
	}


	public boolean isFieldDirty(final String searchedFieldName)
	{
		for(int i=0;i<getNumFields();i++)
		{
			final String fieldName=getFieldName(i);
			if(searchedFieldName.equals(fieldName))
			{
				return(isFieldDirty(i));
			}
		}
		// An unknown name reports false even when dirty flags are off.
		return(false);
	}

	public String fieldValueToString(final int index)
	{
		// Subclasses that turn off bUseRemoteProcParamValues override this; a null result leaves
		// the field out of INSERT values.
		return(null);
	}

	public abstract void setParamValues(ParamInterface params,final int mode);
	
	/**
	 * Builds a query for adding the object.
	 */
	public String buildAddQuery(final String tableName)
	{
		final StringBuilder result=new StringBuilder();
		// Only dirty fields appear, in field order; names and values must list the same fields.
		result.append("INSERT INTO ").append(tableName).append(" (").append(buildAddQueryFieldNames()).append(") Values (");
		result.append(buildAddQueryFieldValues()).append(')');
		return(result.toString());
	}

	public String buildAddQueryFieldNames()
	{
		SqlRemoteProcedure procedure=null;
		if(bUseRemoteProcParamValues)
		{
			procedure=new SqlRemoteProcedure(getNumFields());
			this.setParamValues(procedure,0);
		}
		final StringBuilder result=new StringBuilder();
		for(int i=0;i<getNumFields();i++)
		{
			if(isFieldDirty(i) && getFieldValueString(procedure,i)!=null)
			{
				if(result.length()>0) result.append(',');
				result.append(getFieldName(i));
			}
		}
		return(result.toString());
	}

	public String buildAddQueryFieldValues()
	{
		SqlRemoteProcedure procedure=null;
		if(bUseRemoteProcParamValues)
		{
			procedure=new SqlRemoteProcedure(getNumFields());
			this.setParamValues(procedure,0);
		}
		final StringBuilder result=new StringBuilder();
		for(int i=0;i<getNumFields();i++)
		{
			if(isFieldDirty(i))
			{
			String fieldText=getFieldValueString(procedure,i);
			// Skipping a null value without also dropping its name would make the column and value
			// counts differ.
			if(fieldText==null) continue;
			if(result.length()>0) result.append(',');
			result.append(fieldText);
			}
		}
		return(result.toString());
	}
	
	private String getFieldValueString(final ParamInterface procedure,final int fieldIndex)
	{
	if(bUseRemoteProcParamValues) return(procedure.getParamValueAsString(fieldIndex));
	return(this.fieldValueToString(fieldIndex));
	}

	/**
	 * Create an UPDATE query text.
	 * @param tableName name of the table that needs to be updated
	 * @param keyIndex index of the primary key in the list of fields. -1 means only extraComparisonParameters are used
	 * @param extraSetParameters extra text appended to the SET list of the query
	 * @param extraComparisonParameters extra parameters to check for when creating the queryText
	 * @return query text that was build
	 */
	public String buildUpdateQuery(final String tableName,
								final int keyIndex,
								final String extraSetParameters,
								final String extraComparisonParameters)
	{
		SqlRemoteProcedure procedure=null;
		if(bUseRemoteProcParamValues)
		{
		procedure=new SqlRemoteProcedure(getNumFields());
		this.setParamValues(procedure,0);
		}
		
		
		final StringBuilder queryText=new StringBuilder("UPDATE ");

		queryText.append(tableName).append(" SET ");
		boolean bFieldSepAdded=false;
		for(int i=0;i<getNumFields();i++)
		{
			if(isFieldDirty(i))
			{
			if(bFieldSepAdded==true) queryText.append(',');
			bFieldSepAdded=true;
			queryText.append(getFieldName(i)).append('=').append(getFieldValueString(procedure,i));
			}
		}
		if(extraSetParameters!=null && extraSetParameters.length()>0)
		{
			if(bFieldSepAdded==true) queryText.append(',');
			queryText.append(extraSetParameters);
		}
		else if(bFieldSepAdded==false) return("");
		queryText.append(" WHERE ");
		if(keyIndex!=-1)
		{
		// The key field is placed in WHERE whether or not it is dirty, and it may also appear in
		// SET.
		queryText.append(getFieldName(keyIndex)).append('=').append(getFieldValueString(procedure,keyIndex));
		if(extraComparisonParameters!=null && extraComparisonParameters.length()>0) queryText.append(" AND ").append(extraComparisonParameters);
		}
		else queryText.append(extraComparisonParameters);
			
		return(queryText.toString());
	}
}
