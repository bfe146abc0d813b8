# The demo component: Counter, started as the main service.
component demo {
  class Counter
  requires ist.palcom.base.prc as ist.palcom.base
  export Counter
  import foo
  mainclass Counter
}
