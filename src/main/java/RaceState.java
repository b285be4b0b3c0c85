/**
 * Whether the race in progress has ended. The engine sets it, Game reads it and GameScreen clears
 * it for the next stage.
 */
public final class RaceState
{
    public boolean finished = false;
}
