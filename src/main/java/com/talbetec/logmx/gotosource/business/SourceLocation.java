/*
 * Splits a dotted method name once, at construction, into method, class, simple class and package
 * parts, and keeps the file name and line number for display.
 */
package com.talbetec.logmx.gotosource.business;

public class SourceLocation
{
    private String fullyQualifiedMethod = null;
    private String method = null;
    private String fullyQualifiedClass = null;
    private String clazz = null;
    private String fileName = null;
    private int lineNumber = -1;
    private String packageName = null;

    /**
     * method must not be null, since lastIndexOf is called on it. For com.foo.Bar.run it derives
     * method run, class com.foo.Bar, simple class Bar and package com.foo.
     */
    public SourceLocation(final String method, final String fileName, final int lineNumber)
    {
        fullyQualifiedMethod = method;
        this.method = getJavaLastElement(fullyQualifiedMethod);

        fullyQualifiedClass = getJavaPrefix(fullyQualifiedMethod);
        clazz = getJavaLastElement(fullyQualifiedClass);

        packageName = getJavaPrefix(fullyQualifiedClass);
        this.lineNumber = lineNumber;

        // A null or blank file name is stored as null, which toUserString treats as unknown.
        if (fileName == null || fileName.trim().length() == 0)
        {
            // leave default null
        }
        else
        {
            this.fileName = fileName;
        }
    }

    /**
     * Gets last element of Java qualified name, separated by '.'
     */
    private static String getJavaLastElement(final String javaName)
    {
        final int lastDotIndex = javaName.lastIndexOf('.');
        if (lastDotIndex >= 0)
        {
            return javaName.substring(lastDotIndex + 1);
        }
        return javaName;
    }

    /**
     * Gets all but last element of Java qualified name, separated by '.'
     */
    private static String getJavaPrefix(final String javaName)
    {
        final int lastDotIndex = javaName.lastIndexOf('.');
        if (lastDotIndex >= 0)
        {
            return javaName.substring(0, lastDotIndex);
        }
        // With no dot the whole name is returned, so an undotted method such as run gives run as
        // the class, simple class and package alike.
        return javaName;
    }

    public int getLineNumber()
    {
        return lineNumber;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getFullyQualifiedClass()
    {
        return fullyQualifiedClass;
    }

    /**
     * Changes only this field; clazz and packageName keep the values derived in the constructor.
     */
    public void setFullyQualifiedClass(String fullyQualifiedClass)
    {
        this.fullyQualifiedClass = fullyQualifiedClass;
    }

    public String getClazz()
    {
        return clazz;
    }

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getFullyQualifiedMethod()
    {
        return fullyQualifiedMethod;
    }

    @Override
    public String toString()
    {
        return fullyQualifiedMethod + "(" + fileName + ":" + lineNumber + ")";
    }

    public String toUserString()
    {
        // Falls back to (Unknown Source) when the file is missing or the line is negative, such as
        // the -1 default.
        if (fileName != null && lineNumber >= 0)
        {
            return fullyQualifiedMethod + "(" + fileName + ":" + lineNumber + ")";
        }
        return fullyQualifiedMethod + "(Unknown Source)";
    }
}
