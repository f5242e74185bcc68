/*
 * Maps one address row to database parameters and formats it as a multi-line postal address. The
 * constructor passes FIELD_NAMES to AbstractDatabaseObject and sets every String field to "", so
 * the formatting code can call length() without null checks. setParamValues binds the fields in
 * the same order as FIELD_NAMES, starting at the index the caller gives. The insert-query builders
 * then add four reference columns and three timestamps that are not in FIELD_NAMES.
 */
package app.contacts.records;

import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;

import resources.AppResources;

public class AddressRecord extends AbstractDatabaseObject
{
	public int code;
	public String description;
	public String address;
	public String city;
	public String province;
	public String provinceText;
	public String postalCode;

	public String country;

	public String phoneCountryCode;

	public String phone;

	public String phone2;
	public String phoneExt;
	public String phoneExt2;
	public String fax;
	public String email;
	public short emailType;
	public String email2;
	public short emailType2;
	public String url;
	public String ipAddress;
	public int status;
	public String notes;
	public int phoneTemplate;

	public int tableRef;
	public int tableRefCode;
	public int recordType;
	public int userCode;

	/**
	 * Order must match the binding order in setParamValues, 23 names for 23 bound values.
	 */
	private static final String[] FIELD_NAMES;
	
	public AddressRecord()
	{
		super(FIELD_NAMES);
		country = "";
		postalCode = provinceText = province = city = address = description = phoneCountryCode = 
			notes = ipAddress = url = email2 = email = fax = phoneExt2 = phoneExt = phone2 = phone = "";
	}

	public static boolean hasFlag10(int flags)
	{
		// Tests the single bit 0x10; e.g. flags 0x30 give true here and in hasFlag20.
		return (flags & 0x10) > 0;
	}

	public static boolean hasFlag20(int flags)
	{
		return (flags & 0x20) > 0;
	}
	
	public static boolean hasFlag40(int flags)
	{
		return (flags & 0x40) > 0;
	}

	public String getRegion()
	{
		return AppResources.formatRegion(country, province, provinceText);
	}

	public String getCountryName()
	{
		if(country == null || country.length() == 0)
		{
			return "";
		}
		// Matched case-insensitively but always returned as the literal "USA".
		if("USA".equalsIgnoreCase(country))
		{
			return "USA";
		}
		String values[] = AppResources.getValues("CountryText");
		for(int i = 0; i < values.length; i++)
		{
			// Prefix match, first hit wins; the name is taken from character 4 onward, and an
			// unmatched code is returned as is.
			if(values[i].startsWith(country))
			{
				return values[i].substring(4);
			}
		}

		return country;
	}

	public StringBuilder appendAddress(StringBuilder sb)
	{
		if(sb == null)
		{
			sb = new StringBuilder();
		}
		// Ends the street part with a newline so city, region and postal code start a new line.
		if(address.length() > 0)
		{
			sb.append(address);
			if(sb.charAt(sb.length() - 1) != '\n')
			{
				sb.append('\n');
			}
		}
		if(city.length() > 0)
		{
			sb.append(city);
		}
		if(getRegion().length() > 0)
		{
			if(city.length() > 0)
			{
				sb.append(", ").append(getRegion());
			} else
			{
				sb.append(getRegion());
			}
		}
		if(postalCode.length() > 0)
		{
			// The postal code is separated by a space only when something precedes it on that
			// line.
			if(city.length() > 0 || getRegion().length() > 0)
			{
				sb.append(' ');
			}
			sb.append(postalCode);
		}
		// E.g. address "1 Main St" with no city, region or postal code leaves "1 Main St\n"; the
		// newline is dropped so the country follows on the next line without a blank line.
		if(sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n')
		{
			sb.deleteCharAt(sb.length() - 1);
		}
		String cn = getCountryName();
		if(cn.length() > 0)
		{
			sb.append('\n').append(cn);
		}
		return sb;
	}

	public String toString()
	{
		return appendAddress(null).toString();
	}

	public void setParamValues(ParamInterface pi, int i)
	{
		// The caller supplies the first parameter index, and each bind advances it by one.
		pi.setParamValue(i++, code);
		pi.setParamValue(i++, description);
		pi.setParamValue(i++, address);
		pi.setParamValue(i++, city);
		pi.setParamValue(i++, province);
		pi.setParamValue(i++, provinceText);
		pi.setParamValue(i++, postalCode);

		pi.setParamValue(i++, country);
		pi.setParamValue(i++, phoneCountryCode);

		pi.setParamValue(i++, phone);
		pi.setParamValue(i++, phone2);
		pi.setParamValue(i++, phoneExt);
		pi.setParamValue(i++, phoneExt2);

		pi.setParamValue(i++, fax);

		pi.setParamValue(i++, email);
		pi.setParamValue(i++, emailType);
		pi.setParamValue(i++, email2);
		pi.setParamValue(i++, emailType2);
		pi.setParamValue(i++, url);
		pi.setParamValue(i++, ipAddress);
		// Status and phoneTemplate are bound as short, so only values within the short range are
		// stored unchanged.
		pi.setParamValue(i++, (short) status);
		pi.setParamValue(i++, notes);
		pi.setParamValue(i++, (short) phoneTemplate);
	}

	public String buildAddQueryFieldNames()
	{
		String qry = super.buildAddQueryFieldNames();
		qry = (new StringBuilder(String.valueOf(qry))).append(",").append("TableRef").append(",").append("TableRefCode").append(",").append("RecordType").append(",")
		.append("UserCode").append(",").append("CreatedDate").append(",").append("LastModifiedDate").append(",").append("localLastModifiedDate").toString();
		return qry;
	}

	public String buildAddQueryFieldValues()
	{
		String qry = super.buildAddQueryFieldValues();
		// Values follow the same order as the names appended in buildAddQueryFieldNames, with the
		// three timestamps set by the database.
		qry = (new StringBuilder(String.valueOf(qry))).append(",").append(tableRef).append(",").append(tableRefCode).append(",").append(recordType)
		.append(",").append(userCode).append(",").append("CURRENT_TIMESTAMP").append(",").append("CURRENT_TIMESTAMP").append(",").append("CURRENT_TIMESTAMP").toString();
		return qry;
	}

	static
	{
		FIELD_NAMES = (new String[] {
			"Code", "Description", "Address", "City", "Province", "ProvinceText", "PostalCode", "Country", "PhoneCountryCode", "Phone", 
			"Phone2", "PhoneExt", "PhoneExt2", "Fax", "Email", "EmailType", "Email2", "EmailType2", "URL", "IPAddress", "Status", 
			"Notes", "PhoneTemplate"
		});
	}
}
