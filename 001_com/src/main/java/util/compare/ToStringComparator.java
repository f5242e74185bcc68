package util.compare;

import java.util.Comparator;

/**
 * Comparador de objetos por medio de sus representaciones como cadenas de caracteres.
 *
 */
public class ToStringComparator implements Comparator
{
	private static ToStringComparator instance = null;
	
    /**
     * Constructor.
     */
    protected ToStringComparator()
    {
		super();
    }
    
    /**
     * Obtiene el singleton. Este es un objeto sin estado con lo que puede
     * ser reutilizado.
     * @return El comparador.
     */
    public static ToStringComparator getInstance()
    {
        // Unsynchronized lazy creation; duplicate instances are harmless since it has no state.
        if (instance == null) instance = new ToStringComparator();
        return instance;
    }
    
    @Override
	public int compare(Object o1, Object o2)
    {
        // Nulls sort first; non-null values are ordered by String.compareTo on toString(), so "10"
        // sorts before "9".
        if (o1 == null && o2 == null) return 0;
        else if (o1 == null) return -1;
        else if (o2 == null) return 1;
        else return o1.toString().compareTo(o2.toString());
    }
}
