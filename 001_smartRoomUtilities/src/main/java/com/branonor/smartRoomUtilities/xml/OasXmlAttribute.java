package com.branonor.smartRoomUtilities.xml;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;

/**
 * This class represents an attribute in the
 * XML-Schema.
 *
 */
public class OasXmlAttribute
	extends OasXmlObject
	implements Cloneable
{
		
	public OasXmlAttribute( String name, String type, String value )
	{
		setName(name);
		setType(type);
		setValue(value);
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getType()
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * name should be set according to the XML-Schema.
	 * @param name
	 */
	public void setName( String name )
	{
		this.name = name;
	}

	/**
	 * type should be one of:
	 * int, boolean, enum, BString, BTime, BDate
	 * @param type
	 */
	public void setType( String type )
	{
		this.type = type;
		
	}

	public void setValue( String value )
	{
		this.value = value;
	}
	
	public Boolean getIsReadOnly()
	{
		return isReadOnly;
	}

	public void setIsReadOnly( Boolean isReadOnly )
	{
		this.isReadOnly = isReadOnly;
	}
	
	/**
	 * Converts the string value into a Baja value according to type. The result is null when type
	 * is null or not one of the handled names. "enum" is one of those unhandled names even though
	 * a constant exists for it.
	 */
	public BValue getAttributeValue()
	{
	    BStatus initialStatus = BStatus.ok;
		
		if(type==null)
		{
	    	return null;
	    }
	    
	    
		BValue retVal = null;
	    // Type names are compared case-sensitively, so "Int" or "bstring" return null.
	    if ( type.equals( OasXmlAttribute.ATTRIBVALUE_TYPE_INT ) )
	    {
	    	Double value = new Double("0.0");
	    	if ( getValue() != null )
	    	{
	    		try
	    		{
	    			// A non-numeric value such as "abc" leaves 0.0 in place. So does a null value.
	    			// Anything Double accepts is kept, so "1.5" gives 1.5 even for type int.
	    			value = new Double(getValue());
	    		}
	    		catch(Exception e)
	    		{
					//Leave value
				}
	    	}
	    	retVal = new BStatusNumeric(value, initialStatus);
	    }
	    else if ( type.equals( OasXmlAttribute.ATTRIBVALUE_TYPE_BOOLEAN ) )
	    {
	    	// default is false, only "true" sets it
	    	boolean value = false;
	    	// The comparison is exact and case-sensitive: "True" or "1" give false.
	    	if ( getValue() != null && getValue().compareTo("true") == 0 )
	    	{
	    		value = true;
	    	}
	    	retVal = new BStatusBoolean(value, initialStatus);
	    }
	    else if ( type.equals( OasXmlAttribute.ATTRIBVALUE_TYPE_BSTRING ) )
	    {
	    	// default is the empty string
	    	String value = "";
	    	if ( getValue() != null )
	    	{
	    		value = getValue();
	    	}
	    	
	    	retVal = new BStatusString(value, initialStatus);
	    }
	    else if ( type.equals( OasXmlAttribute.ATTRIBVALUE_TYPE_BTIME ) )
	    {
		// TODO: Here we should use attribute from Schema
	    	retVal = BTime.DEFAULT;
	    }
	    else if ( type.equals( OasXmlAttribute.ATTRIBVALUE_TYPE_BDATE ) )
	    {
		// TODO:  Here we should use attribute from Schema
	    	retVal = BAbsTime.make(0);
	    }
	    else
	    {
	    	return null;
	    }

	    return retVal;
	}

	protected Object clone() throws CloneNotSupportedException
	{
        // A shallow copy: name, type, value and isReadOnly are shared references. These are
        // immutable String and Boolean values.
        return super.clone();
	}
	
	private String name = null;
	private String type = null;
	private String value = null;
	private Boolean isReadOnly = null;
	
	private static final String ATTRIBVALUE_TYPE_INT ="int";
	private static final String ATTRIBVALUE_TYPE_BOOLEAN ="boolean";
	private static final String ATTRIBVALUE_TYPE_ENUM ="enum";
	private static final String ATTRIBVALUE_TYPE_BSTRING ="BString";
	private static final String ATTRIBVALUE_TYPE_BTIME ="BTime";
	private static final String ATTRIBVALUE_TYPE_BDATE ="BDate";
	
}
