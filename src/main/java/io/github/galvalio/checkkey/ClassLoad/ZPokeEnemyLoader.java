package io.github.galvalio.checkkey.ClassLoad;

// The class whose bytecode Server keeps in its field bytes.
public class ZPokeEnemyLoader {
}
