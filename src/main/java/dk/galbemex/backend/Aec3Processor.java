/*
 * Declares an abstract type whose subclasses implement a no-argument process step.
 */
package dk.galbemex.backend;

public abstract class Aec3Processor
{
    public abstract void process();
}
