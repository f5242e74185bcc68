package util.compare;

import java.util.Comparator;

/**
 * Comparator que compara objetos segun su orden natural (Comparable).
 */
public class NaturalOrderComparator implements Comparator
{
	private static NaturalOrderComparator instance = null;
	
    /**
     * Constructor.
     */
    protected NaturalOrderComparator()
    {
		super();
    }
    
    /**
     * Obtiene el singleton. Este es un objeto sin estado con lo que puede
     * ser reutilizado.
     * @return El comparador.
     */
    public static NaturalOrderComparator getInstance()
    {
        // Lazy creation is unsynchronized, so concurrent first calls may build more than one
        // instance; it has no state, so any of them behaves the same.
        if (instance == null) instance = new NaturalOrderComparator();
        return instance;
    }    
    
    /**
     * Compara los objetos.
     * @param o1 Un objeto.
     * @param o2 Otro objeto.
     * @return valor positivo si o1 > o2, negativo si o1 < o2 o cero si o1 == o2.
     */
    @Override
	public int compare(Object o1, Object o2)
    {
        // Nulls sort before every non-null value, and two nulls are equal.
        if (o1 == null && o2 == null) return 0;
        else if (o1 == null) return -1;
        else if (o2 == null) return 1;
        else if (o1 instanceof Comparable && o2 instanceof Comparable)
        {
            @SuppressWarnings("unchecked")
			Comparable<Object> comparable = (Comparable<Object>)o1;
            return comparable.compareTo(o2);
        }
        else throw new ClassCastException("Non Comparables arguments: " + o1.getClass().getName() + " and " + o2.getClass().getName());
    }
}
